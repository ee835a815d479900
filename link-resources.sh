#!/bin/sh
# Run by the build (generate-sources): unpacks each AAR that Maven copied to target/aar, puts its
# classes on the class path, links the app's and the libraries' res/ in one aapt run that makes R,
# and tells Robolectric where the manifest and the linked resources are.
set -e
T=target; M=src/main/AndroidManifest.xml; FW=/usr/share/android-framework-res/framework-res.apk
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES="-S src/main/res"; PKGS=""
for scope in compile test; do
  if [ $scope = compile ]; then out=$T/classes; else out=$T/test-classes; fi
  for aar in $T/aar/$scope/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out; fi
    if [ $scope = compile ]; then
      PKGS="$PKGS${PKGS:+:}$(pkg "$d/AndroidManifest.xml")"
      if [ -d "$d/res" ]; then RES="$RES -S $d/res"; fi
    fi
  done
done
aapt package -f -m --auto-add-overlay --extra-packages "$PKGS" -M $M $RES \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_
# The project keeps its own Manifest.java; aapt's copy would clash with it.
find $T/generated-sources/r -name Manifest.java -delete
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$M
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(pkg $M)
PROPS
