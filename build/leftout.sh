#!/usr/bin/env bash
# Developer tool, not part of the build: finds the source files that don't compile yet (errors, or needing a file
# with errors), iterating until the rest compiles, and prints them one per line (paths under src/main/java).
# With --pom it writes them as pom.xml's compiler excludes.
set -uo pipefail
cd "$(dirname "$0")/.."
B=${BUILD_DIR:-target}
[ -f "$B/cp.txt" ] || mvn -q -Dbuild.dir="$(realpath -m "$B")" dependency:build-classpath -Dmdep.outputFile="$(realpath -m "$B")/cp.txt" >/dev/null
w=$(mktemp -d)
find src/main/java $(ls -d stubs/java 2>/dev/null) "$B/generated-sources/r" -name '*.java' | grep -vE '\.[0-9]+\.java$' | sort > "$w/all"
: > "$w/out"
while :; do
  comm -23 "$w/all" "$w/out" > "$w/in"
  rm -rf "$w/c"; mkdir -p "$w/c"
  javac -nowarn -encoding UTF-8 --release 17 -Xmaxerrs 100000 -proc:none -cp "$(cat "$B/cp.txt"):$B/classes" \
    -d "$w/c" @"$w/in" 2>&1 | grep -oP '^[^ :]+\.java(?=:[0-9]+: error)' | sort -u > "$w/bad"
  [ -s "$w/bad" ] || break
  sort -u "$w/out" "$w/bad" -o "$w/out"
done
find src/main/java -name '*.java' | grep -E '\.[0-9]+\.java$' | sort >> "$w/out"
sort -u "$w/out" -o "$w/out"
if [ "${1:-}" = --pom ]; then
  python3 - "$w/out" <<'PY'
import re, sys
files = [l.strip().replace("src/main/java/", "", 1) for l in open(sys.argv[1]) if l.startswith("src/main/java/")]
body = "".join("            <exclude>%s</exclude>\n" % f for f in files)
pom = open("pom.xml").read()
pom = re.sub(r"(<excludes>\n\s*<!--[^>]*-->\n).*?(\s*</excludes>)", lambda m: m.group(1) + body.rstrip("\n") + m.group(2), pom, flags=re.S)
open("pom.xml", "w").write(pom)
PY
fi
cat "$w/out"
