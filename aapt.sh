#!/bin/bash
# Run by Maven in generate-sources, after maven-dependency-plugin has copied every AAR to target/aar/.
# 1. unzips each AAR to target/aar/<name>/ and its classes.jar and libs/*.jar into target/classes
#    (so they are on the compile and the test class path);
# 2. runs aapt v1 over the app's res, the stubs' res and every AAR's res: R.java for the app package and
#    for every AAR package (final int fields), and target/resources.apk, which Robolectric loads.
# Usage: aapt.sh [own extra R packages, colon separated]
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f "$FW" ]; then
  echo "aapt.sh: needs Debian's aapt, android-framework-res and unzip: apt-get install -y aapt android-framework-res unzip" >&2
  exit 1
fi
T=target
# up to date: nothing newer than the last target/resources.apk, and the AAR classes are still in target/classes
if [ -f "$T/resources.apk" ] && [ -d "$T/classes/android/support" ] && [ -z "$(find pom.xml aapt.sh \
    src/main/AndroidManifest.xml src/main/res src/main/assets stubs/src/main/res "$T"/aar/*.aar \
    -newer "$T/resources.apk" 2>/dev/null)" ]; then
  exit 0
fi
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res)
if [ -d stubs/src/main/res ]; then res+=(-S stubs/src/main/res); fi
pkgs="${1:-}"
for aar in "$T"/aar/*.aar; do
  d="${aar%.aar}"
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    unzip -qo "$j" -d "$T/classes"
  done
  if [ -n "$(ls -A "$d"/res 2>/dev/null)" ]; then res+=(-S "$d"/res); fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)"
done
pkgs=$(tr ':' '\n' <<<"$pkgs" | grep -v '^$' | sort -u | paste -sd:)
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I "$FW" \
  -J "$T/generated-sources/r" --extra-packages "$pkgs" \
  -F "$T/resources.apk"
