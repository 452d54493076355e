#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes), links the app's and the
# libraries' res/ with Debian's aapt, writes the libraries' R classes, and tells Robolectric
# where the linked resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-res $T/generated-sources/r
packages=()
res_args=()
for aar in $T/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
  for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d $T/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    rm -rf "$T/aar-res/$name"; cp -r "$dir/res" "$T/aar-res/$name"
    # framework-res.apk is API 29: it lacks android:lStar and the v31 system colours.
    { grep -rlZ 'android:lStar' "$T/aar-res/$name" || true; } | xargs -0r sed -i -E 's/ ?android:lStar="[^"]*"//g; /<item name="android:lStar">/d; /<attr name="android:lStar"\/>/d'
    # aapt (v1) reads neither <id>/<macro> tags nor formats given to android: attributes.
    for v in $(find "$T/aar-res/$name" -path "*/values*/*.xml"); do
      macros=$(grep -o '<macro name="[^"]*">[^<]*</macro>' "$v" | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1"|\2"|g; s|@macro/\1<|\2<|g#' || true)
      [ -n "$macros" ] && { grep -rlZ '@macro/' "$T/aar-res/$name" | xargs -0r sed -i -e "$macros"; sed -i '/<macro /d' "$v"; }
      sed -i -E 's#<id name="([^"]*)"/>#<item name="\1" type="id"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' "$v"
    done
    find "$T/aar-res/$name" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    find "$T/aar-res/$name" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)' -exec rm -rf {} +
    res_args+=(-S "$T/aar-res/$name")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
# The LINE SDK stand-in's own layouts and ids (stubs/linesdk-res).
if [ -d stubs/linesdk-res ]; then res_args+=(-S stubs/linesdk-res); packages+=(com.linecorp.linesdk); fi
# Test settings (src/test/res), under qualifiers that only a test's @Config selects.
if [ -d src/test/res ]; then res_args+=(-S src/test/res); fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I $FRAMEWORK \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
# androidx.core reads R.styleable.ColorStateListItem_android_lStar, which the API 29 link left out:
# put android:lStar (0x01010647 from API 31 on) back in its sorted place.
for r in $(grep -rl 'int\[\] ColorStateListItem = {' $T/generated-sources/r); do
  perl -0pi -e 's/(ColorStateListItem = \{\s*0x010101a5, 0x0101031f), /$1, 0x01010647, /; s/ColorStateListItem_alpha = 2;/ColorStateListItem_alpha = 3;/; s/ColorStateListItem_lStar = 3;/ColorStateListItem_lStar = 4;\n        public static final int ColorStateListItem_android_lStar = 2;/' "$r"
done
# The app's own R.java (src/main/java/com/ic/app/R.java) is kept, with its ids pinned by public.xml.
rm -f $T/generated-sources/r/com/ic/app/R.java
mkdir -p $T/classes/com/android/tools $T/assets
# The merged manifest the tests see: the app's, plus utilcode's provider (it hands the library the
# application) and the activity that Compose's ui-test-manifest declares.
sed 's#</application>#    <provider android:name="com.blankj.utilcode.util.UtilsFileProvider" android:authorities="com.ic.app.utilcode.fileprovider" android:exported="false" android:grantUriPermissions="true">\n            <meta-data android:name="android.support.FILE_PROVIDER_PATHS" android:resource="@xml/util_code_provider_paths" />\n        </provider>\n        <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  src/main/AndroidManifest.xml > $T/AndroidManifest.xml
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$T/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=com.ic.app
PROPS
# The stand-in server's TLS key (CN=localhost); the test and start JVMs trust it.
[ -f $T/stub-server.jks ] || keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
  -dname CN=localhost -ext SAN=dns:localhost -keystore $T/stub-server.jks -storepass changeit -keypass changeit >/dev/null
