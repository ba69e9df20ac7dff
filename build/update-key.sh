#!/usr/bin/env bash
# Makes the self-signed key the local server serves HTTPS with (target/update.jks), for every placeholder host that
# stubs/hosts maps here, and a trust store holding its certificate (target/truststore.jks) that the tests' JVM trusts.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
[ -f target/truststore.jks ] && exit 0
rm -f target/update.jks target/update.cer
san=$(awk '$2 != "localhost" { printf "%sdns:%s", sep, $2; sep = "," }' stubs/hosts)
keytool -genkeypair -alias update -keyalg RSA -keysize 2048 -validity 3650 -dname CN=update.example \
    -ext SAN="$san" -keystore target/update.jks -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias update -keystore target/update.jks -storepass changeit -file target/update.cer
keytool -importcert -alias update -file target/update.cer -keystore target/truststore.jks -storepass changeit -noprompt
