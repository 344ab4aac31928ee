#!/bin/bash
# Build step called by pom.xml (generate-sources): unpacks the library AARs that Maven copied to
# BUILD/aar/{main,test}, puts their classes on the class path (BUILD/classes, BUILD/test-classes),
# and compiles src/main/res with the libraries' resources into BUILD/resources.ap_ with Debian's aapt.
# aapt writes the libraries' R classes to BUILD/generated-sources/r; the app's own R.java is committed.
set -euo pipefail
cd "$(dirname "$0")/.."
B=$1
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$B/aars" "$B/generated-sources/r"
mkdir -p "$B/aars" "$B/generated-sources/r" "$B/classes" "$B/test-classes"
res=() pkgs=()
for kind in main test; do
  out=$B/classes; [ $kind = test ] && out=$B/test-classes
  for f in "$B"/aar/$kind/*.aar; do
    d=$B/aars/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$out"
    done
    rm -f "$out/META-INF/MANIFEST.MF" "$out/module-info.class"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
# The manifest Robolectric reads: the app's, plus the test activity that ui-test-manifest would merge in
# (createComposeRule() starts a bare ComponentActivity). No other manifest merging happens.
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  src/main/AndroidManifest.xml > "$B/AndroidManifest.xml"
# Two library forms that aapt v1 rejects: <id name=".."/> in values, and androidx.core's android:lStar (API 31).
find "$B/aars" -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"/d' {} +
pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u))
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -M "$B/AndroidManifest.xml" -S src/main/res "${res[@]}" \
  -I "$FW" -F "$B/resources.ap_" -J "$B/generated-sources/r" \
  --custom-package "${pkgs[0]}" ${extra:+--extra-packages "$extra"}
