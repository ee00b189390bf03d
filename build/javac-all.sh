#!/usr/bin/env bash
# Developer check, not part of the build: compiles every source file (the left-out ones too, piece files A.N.java
# excepted) against the build's class path, so each error in the tree shows. Run `mvn -q generate-sources` first.
#   build/javac-all.sh [out-dir]   -> errors on stdout
set -uo pipefail
cd "$(dirname "$0")/.."
out=${1:-$(mktemp -d)}; mkdir -p "$out"
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
find src/main/java stubs/java target/generated-sources/r -name '*.java' | grep -vE '\.[0-9]+\.java$' > "$out/files.txt"
javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -XDshould-stop.ifError=FLOW -proc:none \
  -cp "$(cat target/cp.txt):target/classes" -d "$out/classes" @"$out/files.txt" 2>&1
