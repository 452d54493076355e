#!/usr/bin/env bash
# The start command: builds, then runs the stand-in server and the app in Robolectric (StartSession);
# standard input gives the lobby page's AndroidJS calls, one a line.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/run.classpath </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED -Djavax.net.ssl.trustStore=target/stub-server.jks \
  -Djavax.net.ssl.trustStorePassword=changeit -cp "target/test-classes:target/classes:$(cat target/run.classpath)" \
  com.ic.app.StartSessionKt
