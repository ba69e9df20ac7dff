/*
 * Stand-in for the weather server: the realtime weather of the cities it holds, as the XML the app's
 * WeatherInfo.parse reads. Part of the local replacement server (StubServer).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherApi {
    /** Weather by city name: code (an index of the app's weather pictures), text, temperature, air quality. */
    public final Map<String, String[]> cities = new HashMap<>();

    WeatherApi(StubServer server) {
        server.route("/weather/realtime", this::realtime);
    }

    public void put(String city, int code, String text, String temperature, String quality) {
        cities.put(city, new String[]{String.valueOf(code), text, temperature, quality});
    }

    private StubServer.Reply realtime(StubServer.Request r) {
        String[] weather = cities.get(r.param("city"));
        if (weather == null) {
            return new StubServer.Reply(404, "text/plain", "unknown city".getBytes(StandardCharsets.UTF_8));
        }
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><weather><realtime><img>" + weather[0]
                + "</img><date>" + SportApi.today() + "</date><info>" + weather[1] + "</info><temperature>"
                + weather[2] + "</temperature></realtime><quality>" + weather[3] + "</quality></weather>";
        return new StubServer.Reply(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }
}
