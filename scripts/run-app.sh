#!/usr/bin/env bash
# Starts the app: MainActivity under Robolectric against the payments-server stand-in, driven from stdin
# (see stubs/host/com/norlerex/host/AppSession.kt for the commands).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test >&2
exec java -Drobolectric.usePreinstrumentedJars=false -Xmx3g \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" com.norlerex.host.AppMain
