#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from ${project.basedir}, after
# maven-dependency-plugin copied the compile-scope AARs to target/aar and test-scope AARs to
# target/aar-test.
# 1) unzip each AAR and put its classes.jar (+ libs/*.jar) on the class path by extracting
#    it into target/classes (compile AARs) or target/test-classes (test AARs);
# 2) run Debian's aapt over app res + every AAR's res -> R.java (app + library packages)
#    and a binary resources apk (target/app.ap_) for Robolectric.
set -euo pipefail
T=target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

explode() {  # explode <dir-with-.aar-files> <class-output-dir>
  mkdir -p "$2"; local out; out=$(cd "$2" && pwd)
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d=${aar%.aar}
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "../$(basename "$aar")")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$out" && jar xf "$OLDPWD/$j")
    done
  done
  rm -f "$out/META-INF/MANIFEST.MF"
}
explode $T/aar $T/classes
explode $T/aar-test $T/test-classes

RES_ARGS=(-S src/main/res)
PKGS=()
for m in $T/aar/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done

mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -A src/main/assets \
  -I "$FRAMEWORK" \
  -J $T/generated-sources/r -F $T/app.ap_ \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
