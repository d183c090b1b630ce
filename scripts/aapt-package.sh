#!/usr/bin/env bash
# Called by the Maven build (pom.xml) (antrun, generate-sources) after maven-dependency-plugin copied
# every AAR to target/aar/main (compile+runtime scope) and target/aar/test (test-only).
#  1. explode each AAR; its classes.jar (+ libs/*.jar) go into target/classes or target/test-classes
#  2. package app + AAR resources with Debian's aapt (v1) into target/app.ap_
#  3. generate R classes for the AAR (library) packages only -> target/generated-sources/lib-r
#     (the app keeps its hand-written R.java)
# usage: aapt-package.sh BASEDIR TARGETDIR FRAMEWORK_RES_APK CLASSES_DIR TEST_CLASSES_DIR
set -euo pipefail
base=$1; target=$2; framework=$3; classes=$4; testclasses=$5
aar=$target/aar
gen=$target/generated-sources/lib-r
tmp=$target/aapt-tmp
rm -rf "$gen" "$tmp" "$aar/x"; mkdir -p "$gen" "$tmp/r" "$aar/x" "$classes" "$testclasses"

res_args=(-S "$base/src/main/res")
pkgs=()
for kind in main test; do
  out=$classes; [ $kind = test ] && out=$testclasses
  for f in "$aar/$kind"/*.aar; do
    [ -f "$f" ] || continue
    d=$aar/x/$(basename "$f" .aar)
    mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$out"; fi
    done
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && pkgs+=("$p")
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt1 does not know aapt2's <id name=".."/> shorthand
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      # Debian's framework-res.apk is Android 10 (API 29): it lacks android:lStar (API 31)
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E '/<attr name="android:lStar"\s*\/>/d' {} +
      res_args+=(-S "$d/res")
    fi
  done
done
for out in "$classes" "$testclasses"; do rm -rf "$out/META-INF/MANIFEST.MF" "$out/module-info.class" "$out/META-INF/versions"; done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx 'com.norlerex.app' | paste -sd: -)

set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$framework" \
  --min-sdk-version 26 --target-sdk-version 35 \
  --extra-packages "$extra" \
  --output-text-symbols "$tmp" \
  -J "$tmp/r" \
  -F "$target/app.ap_"
set +x

( cd "$tmp/r" && find . -name R.java ! -path './com/norlerex/app/R.java' -exec cp --parents {} "$gen" \; )
echo "aapt: packaged $target/app.ap_ with $(( ${#res_args[@]} / 2 )) res dirs; library R packages: $(echo "$extra" | tr ':' ' ' | wc -w)"
