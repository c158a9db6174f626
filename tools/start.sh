#!/usr/bin/env bash
# The start: the backend stand-in on a free localhost port, then the app under Robolectric from
# SplashActivity, printing each screen that opens with its texts.
# usage: bash tools/start.sh           first launch (ends on the guide)
#        bash tools/start.sh second    a later launch (ends when HomeActivity shows the news)
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch="${1:-first}"
