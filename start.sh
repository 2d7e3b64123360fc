#!/bin/sh
# Starts the game from its launcher in Robolectric (README): ./start.sh SIZE MS "SCRIPT" OUTDIR
# TRACKING_SERVER=http://localhost:PORT points install tracking at the stand-in (stubs/tracking_server.py).
# e.g. ./start.sh 480x800 3000 "tap 400 240; wait 500; picture menu" out
out="${4:-out}"; case "$out" in /*) ;; *) out="$(pwd)/$out" ;; esac
cd "$(dirname "$0")" && exec mvn -q test -Dtest=HostRunner -Dsurefire.failIfNoSpecifiedTests=false \
    -Dhost.size="${1:-480x800}" -Dhost.ms="${2:-2000}" -Dhost.script="${3:-picture screen}" -Dhost.out="$out" \
    ${TRACKING_SERVER:+-Dtracking.server="$TRACKING_SERVER"}
