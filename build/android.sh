#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AndroidX AARs that pom.xml copied into target/ (their
# classes onto the class paths, the test AARs' onto the tests'), then compiles src/main/res with the
# AARs' res/ into target/resources.ap_ with Debian's aapt, and the library R classes androidx loads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target; rm -rf $t/aar $t/r; mkdir -p $t/aar $t/r $t/classes
res=(); pkgs=()
for f in $t/aars/*.aar; do
  d=$t/aar/$(basename "$f" .aar); unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $t/classes; done
  if [ -d "$d/res" ]; then
    # aapt 1 quirks: <id name=".."/> in values.xml, and android:lStar (API 31) that API 29 lacks.
    [ -f "$d/res/values/values.xml" ] && sed -i 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g; /android:lStar/d' "$d/res/values/values.xml"
    res+=(-S "$d/res")
  fi
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/test-classes
for f in $t/test-aars/*.aar; do unzip -p "$f" classes.jar > $t/aar/test.jar && unzip -qo $t/aar/test.jar -d $t/test-classes; done
extra=$(IFS=:; echo "${pkgs[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ -J $t/r \
  --custom-package "${pkgs[0]}" --extra-packages "$extra"
javac -nowarn -d $t/classes $(find $t/r -name R.java)
