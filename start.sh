#!/usr/bin/env bash
# Starts the app under Robolectric against the stub server and signs in: bash start.sh ACCOUNT [PASSWORD]
set -euo pipefail
cd "$(dirname "$0")"
mode=LEGACY; [ "$(uname -m)" = x86_64 ] && mode=NATIVE
mvn -B -ntp -q test -Dtest=AppStart -Daccount="${1:-demo}" -Dpassword="${2:-demo}" -Drobolectric.graphicsMode=$mode
