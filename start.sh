#!/usr/bin/env bash
# The program's start: the stand-in server with the seed, then the launcher in Robolectric, signed in
# as ACCOUNT. Writes target/launcher.png (the screen) and target/launcher.txt (its visible texts).
# Usage: bash start.sh [ACCOUNT] [PASSWORD]
set -euo pipefail
cd "$(dirname "$0")"
account=${1:-alice}
password=${2:-$account-pass}
http_port=$(sed -n 's#^api.url=.*:\([0-9]*\)/*$#\1#p' src/main/assets/server.properties)
mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/classes:$(cat target/classpath.txt)" stubserver.StandInServer \
    --http "$http_port" --tcp 0 --seed stubs/server/seed.json &
server=$!
trap 'kill $server' EXIT
mvn -B -ntp -q surefire:test -Dtest=LauncherRun -Daccount="$account" -Dpassword="$password"
