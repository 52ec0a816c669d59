#!/usr/bin/env bash
# Resource step of the Maven build (no Gradle, no Android SDK): unpacks the AARs that
# maven-dependency-plugin copied into target/aar/{main,test}, puts their classes into
# target/classes or target/test-classes, and runs Debian's aapt over src/main/res and every
# AAR's res, giving R.java for the app and each library package and the resource apk.
#   usage: android-res.sh <basedir> <build-dir>
set -euo pipefail
BASE=$1
OUT=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$OUT/generated-sources/r
ANDROID=$OUT/android

command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "apt-get install -y aapt android-framework-res" >&2; exit 1; }
mkdir -p "$OUT/classes" "$OUT/test-classes" "$ANDROID" "$OUT/tmp"
rm -rf "$GEN"; mkdir -p "$GEN"

res_args=()
pkgs=()
package_of() { sed -n 's/.*\(^\|[[:space:]]\)package="\([^"]*\)".*/\2/p' "$1" | head -1; }

add_aars() { # <dir with .aar files> <classes destination>
  local a d j
  [ -d "$1" ] || return 0
  while IFS= read -r a; do
    d=${a%.aar}
    rm -rf "$d"; mkdir -p "$d"
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt 1 rejects <id name="x"/> in values
      { grep -rlE '<id[[:space:]]+name=' "$d/res" --include='*.xml' || true; } \
        | xargs -r sed -i -E 's#<id[[:space:]]+name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
      res_args+=(-S "$d/res")
    fi
    pkgs+=("$(package_of "$d/AndroidManifest.xml")")
  done < <(find "$1" -maxdepth 1 -name '*.aar' | sort)
}
add_aars "$OUT/aar/main" "$OUT/classes"
add_aars "$OUT/aar/test" "$OUT/test-classes"

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | grep -vx "$(package_of "$BASE/src/main/AndroidManifest.xml")" | sort -u | paste -sd: -)" \
  -J "$GEN" -F "$ANDROID/resources.ap_"
cp "$BASE/src/main/AndroidManifest.xml" "$ANDROID/AndroidManifest.xml"
