#!/bin/sh
# Run by Maven in generate-sources (see pom.xml), after maven-dependency-plugin copied
#   target/aars/*.aar       (AARs of scope compile/runtime)
#   target/test-aars/*.aar  (AARs of scope test, e.g. androidx.test:monitor from Robolectric)
#   target/tools/asm*.jar   (for tools/Jetify.java)
# It puts the AAR classes on the class paths, and runs aapt (v1, Debian) to make
# target/generated-sources/r/**/R.java and target/resources.ap_ (app + AAR resources + app assets).
# aapt's -I is Debian's framework-res.apk (apt-get install android-framework-res; API 29), so the AARs must not
# use framework attributes newer than API 29 (e.g. android:lStar, API 31, in androidx.core >= 1.7).
set -eu
cd "$(dirname "$0")"
T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
# AARs built on the support library (android.support.*): their classes are rewritten to AndroidX (tools/Jetify.java)
JETIFY='com.airbnb.android.lottie-*'

# 0. The compiled sources: src/main/java less the files the README lists under "Out of the build"
#    (the lines between its two "out-of-build" markers; a path ending in / is a whole folder)
rm -rf $T/java-src && mkdir -p $T && cp -r src/main/java $T/java-src
sed -n '/<!-- out-of-build -->/,/<!-- \/out-of-build -->/s/^- `\([^`]*\)`.*/\1/p' README.md | while read -r f; do
  rm -rf "$T/java-src/$f"
done

# 1. AAR -> target/aars/<name>/ ; its classes.jar (and libs/*.jar) -> target/classes or target/test-classes
unpack() { # $1 AAR dir, $2 class output dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      case ${d##*/} in
        $JETIFY)
          unzip -qo "$jar" -d "$d/jetified"
          java -cp $T/tools/asm.jar:$T/tools/asm-commons.jar tools/Jetify.java "$d/jetified"
          cp -r "$d/jetified/." "$2" ;;
        *) unzip -qo "$jar" -d "$2" ;;
      esac
    done
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

# 2. AAR resources were compiled for aapt2; rewrite what aapt v1 rejects (in the unpacked copies only):
#    <id name="x"/> (savedstate, lifecycle-runtime, lifecycle-viewmodel) -> <item type="id" name="x"/>
find $T/aars/*/res -name '*.xml' -exec sed -i 's|<id name=|<item type="id" name=|g' {} +

# 3. aapt: R.java for the app package (from the manifest) and for every AAR package (their classes use
#    e.g. androidx.appcompat.R), plus the resource APK that Robolectric loads.
pkgs=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' $T/aars/*/AndroidManifest.xml | sort -u | paste -sd: -)
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" \
  -S src/main/res $(for r in $T/aars/*/res; do printf -- '-S %s ' "$r"; done) \
  -A src/main/assets \
  --extra-packages "$pkgs" \
  -J $T/generated-sources/r \
  -F $T/resources.ap_
