#!/usr/bin/env bash
# Build step (generate-sources): puts the classes of the served AARs on the class path, then has Debian's aapt
# build jalvolix.app.R (and each AAR's R) and the resource apk that Robolectric reads.
#   $1 = the build directory (target)
set -euo pipefail
T=$1
BASE=$(cd "$(dirname "$0")/.." && pwd)
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-test-classes" "$T/generated-sources/r" "$T/aar-res" "$T/test-classes/com/android/tools"

# packages whose R class the tree already holds (their ids keep their values)
own_r=" $(cd "$BASE/src/main/java" && find . -name R.java | sed 's|^\./||; s|/R\.java$||; s|/|.|g' | tr '\n' ' ') "

packages=()
res_args=()
for aar in "$T"/aar-all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name/"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
  if [ -f "$T/aar/$name.aar" ]; then out="$T/classes"; else out="$T/aar-test-classes"; fi
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x "META-INF/*" 2>/dev/null || true
  done
  # test-only AARs bring no resources the app needs
  [ "$out" = "$T/classes" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  # support-compat (for slidinguppanel's classes) repeats androidx core's resources in older formats
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && [[ $name != support-compat-* ]]; then
    rm -rf "$T/aar-res/$name" && cp -r "$dir/res" "$T/aar-res/$name"
    # Debian's aapt is the old aapt: it rejects the <id name="…"/> shorthand
    find "$T/aar-res/$name" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$T/aar-res/$name")
  fi
  case "$own_r" in *" $pkg "*) ;; *) [ -n "$pkg" ] && packages+=("$pkg") ;; esac
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  -I "$FW" \
  --extra-packages "$extra" \
  -F "$T/resources.ap_" 2>&1 | { grep -v "^nothing matches overlay file" || true; }

mkdir -p "$T/assets"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_custom_package=jalvolix.app
PROPS
