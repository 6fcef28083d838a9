#!/usr/bin/env bash
# Does for Maven what Android's build tools do: Debian's aapt makes every R class and the
# resource apk from the app's res and each aar's, the aars' classes join target/classes, and
# Robolectric is told where the manifest and the resource apk are.
set -e
t=target
rm -rf $t/aar $t/gen
mkdir -p $t/gen $t/classes/com/android/tools
res=()
packages=()
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  python3 -m zipfile -e "$aar" "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && python3 -m zipfile -e "$jar" $t/classes
  done
  if [ -d "$d/res" ]; then
    # aapt v1 knows no <id name="x"/>, the aapt2 shorthand
    find "$d/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/gen -F $t/resources.apk
javac -nowarn -d $t/classes $(find $t/gen -name R.java)
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.example.rebahin
PROPS
