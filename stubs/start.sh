#!/usr/bin/env bash
# The start: builds the project, then runs the app hosted in Robolectric (its host here) with the
# device shell (stubs/host/com/draterio/stub/Shell.java) and the backend stand-in, reading commands
# from standard input. Usage: stubs/start.sh   (then type: screen, tap ID, allow, wait 4000, ...)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile </dev/null >&2
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/test-cp.txt -Dmdep.includeScope=test </dev/null >&2
exec java --add-opens java.base/sun.security.ssl=ALL-UNNAMED --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
  -Drobolectric.logging.enabled=false \
  -cp "target/test-classes:target/classes:$(cat target/test-cp.txt)" com.draterio.stub.Shell
