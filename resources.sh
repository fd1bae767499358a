#!/usr/bin/env bash
# Run by Maven: fetches and unpacks the AndroidX AARs, makes R with Debian's aapt, configures
# Robolectric. Maven can't resolve these AARs' own poms, so each is copied alone.
set -e
cd "$(dirname "$0")"
t=$PWD/target
for aar in \
  androidx.appcompat:appcompat:1.7.1 androidx.appcompat:appcompat-resources:1.7.1 \
  androidx.activity:activity:1.10.1 androidx.core:core:1.16.0 \
  androidx.constraintlayout:constraintlayout:2.2.1 com.google.android.material:material:1.12.0 \
  androidx.fragment:fragment:1.5.4 androidx.lifecycle:lifecycle-runtime:2.6.2 \
  androidx.lifecycle:lifecycle-viewmodel:2.6.2 \
  androidx.lifecycle:lifecycle-viewmodel-savedstate:2.6.2 androidx.savedstate:savedstate:1.2.1 \
  androidx.emoji2:emoji2:1.3.0 androidx.emoji2:emoji2-views-helper:1.3.0 \
  androidx.vectordrawable:vectordrawable:1.1.0 androidx.arch.core:core-runtime:2.2.0 \
  androidx.customview:customview:1.1.0 androidx.drawerlayout:drawerlayout:1.1.1 \
  androidx.coordinatorlayout:coordinatorlayout:1.1.0 androidx.cardview:cardview:1.0.0 \
  androidx.interpolator:interpolator:1.0.0 androidx.test:monitor:1.8.0; do
  [ -f "$t/aar/$(cut -d: -f2 <<<"$aar")-${aar##*:}.aar" ] || mvn -q -B \
    org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy -Dartifact="$aar:aar" -DoutputDirectory="$t/aar"
done
rm -rf "$t/lib" "$t/r"
mkdir -p "$t/lib" "$t/classes" "$t/r" "$t/test-classes/com/android/tools"
packages=
res=
for aar in "$t"/aar/*.aar; do
  d=$t/lib/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qo "$jar" -d "$t/classes"
  done
  packages=$packages:$(grep -om1 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  [ ! -d "$d/res" ] || res="$res -S $d/res"
done
# aapt1 reads no resource written for aapt2 or API 30+: rewrite those.
rm -rf "$t"/lib/*/res/*-v3[0-9]
sed -nE 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s|@macro/\1\\b|\2|g#p' "$t"/lib/*/res/values/values.xml >"$t/macros.sed"
find "$t/lib" -path '*/res/*.xml' -exec sed -i -E -f "$t/macros.sed" -e '/<macro /d' \
  -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' \
  -e 's#@id/#@+id/#g' -e 's/<attr name="android:lStar"/<attr format="float" name="android_lStar"/' \
  -e 's#<dimen (name="[^"]*")>([0-9]+%)</dimen>#<item type="dimen" \1>\2</item>#' {} +
aapt package -f -m --auto-add-overlay --extra-packages "${packages#:}" \
  -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" -F "$t/resources.apk"
cat >"$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_custom_package=com.dorvilor.wieistmeinenummer
END
