#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here (pom.xml runs this in generate-sources):
# puts each AAR's classes on the class paths, merges the library manifests into the app's, and has
# Debian's aapt link the app's and the libraries' resources into R.java and a resource apk, which
# Robolectric loads through com/android/tools/test_config.properties.
# Arguments: the manifest merger's class path, the framework-res.apk to link against.
set -euo pipefail
merger_cp=$1 framework=$2 package=com.brivivio.spinreward t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() assets=() manifests=() packages=()
for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  for aar in $t/aars/$scope/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"; done
    [ $scope = test ] && continue
    if [ -d "$d/res" ]; then
      # aapt v1 reads neither <id> items, nor a format on an android: attr, nor @id before @+id.
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[^"]*") format="[^"]*"/\1/g' \
        -e 's/<attr format="[^"]*" (name="android:)/<attr \1/g' {} +
      find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
      res+=(-S "$d/res")
    fi
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    sed -i "s/\${applicationId}/$package/g" "$d/AndroidManifest.xml"
    manifests+=("$d/AndroidManifest.xml")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
java -cp "$merger_cp" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
  --libs "$(IFS=:; echo "${manifests[*]}")" --property PACKAGE=$package --remove-tools-declarations \
  --out $t/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $t/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" -J $t/generated-sources/r --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$t/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=$package
EOF
