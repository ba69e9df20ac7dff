/*
 * Holds an account-server reply through getters and setters. HeadPortraitTool compares its status
 * with AccountCons.HTTP_RESULT_CODE_SUCCESSS and, on success, reads the figure URL from its user.
 */
package com.dranovel.phiaccount.account;

/**
 * 账号服务器的应答: status ("001" 成功 / "000" 失败)、desc、user
 */
public class AccountHttpEntity {
    private String status;
    private String desc;
    private User user;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
