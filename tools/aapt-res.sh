#!/usr/bin/env bash
# Called by the pom (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied the AAR dependencies to <build>/aar-files/ (compile/runtime) and <build>/aar-files-test/ (test).
#   1. unzips each AAR into <build>/aar/<groupId>.<artifactId>-<version>/ and puts its classes.jar
#      (and libs/*.jar) on the class path by extracting it into <build>/classes (test AARs:
#      <build>/test-classes) - Maven itself puts no AAR on any class path
#   2. runs aapt once over the app's res/ + every (non-test) AAR's res/ as overlays, writing R.java
#      for the app package and for every library package that has resources (--extra-packages),
#      and the binary resources apk that Robolectric loads (android_resource_apk in
#      src/test/filtered-resources/com/android/tools/test_config.properties)
# usage: aapt-res.sh <basedir> <builddir>
set -euo pipefail
BASE=$1
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
AAR_DIR=$OUT/aar
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$GEN" "$AAR_DIR"
mkdir -p "$GEN" "$AAR_DIR" "$OUT/classes" "$OUT/test-classes"
shopt -s nullglob

# x <zip> <dir>: extract (unzip if present - much faster than a JVM per archive - else the JDK's jar)
x() {
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

# unpack <dir with .aar files> <class output dir>: appends the unpacked AAR dirs to $unpacked
unpacked=()
unpack() {
  local f d j
  for f in "$1"/*.aar; do
    d=$AAR_DIR/$(basename "$f" .aar)
    mkdir -p "$d"
    x "$f" "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      x "$j" "$2"
    done
    rm -f "$2/META-INF/MANIFEST.MF"
    unpacked+=("$d")
  done
}
unpack "$OUT/aar-files-test" "$OUT/test-classes"   # test-only AARs: classes only (no res)
unpacked=()
unpack "$OUT/aar-files" "$OUT/classes"

res_args=(-S "$BASE/src/main/res")   # first -S wins: the app overrides library resources
pkgs=()
for d in "${unpacked[@]}"; do
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then        # the library's classes reference <its package>.R
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
assets=()
[ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${res_args[@]}" "${assets[@]}" "${extra[@]}" \
  -J "$GEN" \
  -F "$APK"
