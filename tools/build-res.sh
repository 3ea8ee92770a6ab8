#!/bin/bash
# Unpacks the AAR dependencies (classes into the class folders, res/ for aapt) and compiles the
# resources with Debian's aapt: R for the app and for every library package, and resources.ap_
# for Robolectric. Called by Maven in generate-sources with the build directory.
set -e
B=${1:-target}
mkdir -p "$B/classes" "$B/test-classes" "$B/generated-sources/r" "$B/aar-x"
RES=(); PKGS=()
unpack() { # aar, class folder
  local name=$(basename "$1" .aar) d="$B/aar-x/$(basename "$1" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$1" -d "$d"
  fi
  if [ ! -f "$d/.unpacked-$(basename "$2")" ]; then
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
    touch "$d/.unpacked-$(basename "$2")"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  local p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && PKGS+=("$p")
}
for a in "$B"/aars/main/*.aar; do unpack "$a" "$B/classes"; done
for a in "$B"/aars/test/*.aar; do
  [ -f "$B/aars/main/$(basename "$a")" ] || unpack "$a" "$B/test-classes"
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx com.fenbevex.golibrary | sort -u | paste -sd:)
mkdir -p src/main/assets
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$B/generated-sources/r" --extra-packages "$EXTRA" -F "$B/resources.ap_"
