#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# compiles the resources and assets with Debian's aapt into resources.ap_ and R.java, builds the app's own
# native library (libJNITest) for this JVM, and tells Robolectric where the app's files are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
aar=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/native"

# 1. Unpack each AAR (copied by Maven in its repository layout, so that same-named ones stay apart).
while IFS= read -r file; do
    dir=$aar/${file#$target/aar-files/}; dir=${dir%.aar}
    [ -d "$dir" ] && [ "$dir" -nt "$file" ] || { rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$file" -d "$dir"; }
done < <(find "$target/aar-files" -name '*.aar')

# AAR classes: the app's libraries into classes, the test libraries (androidx.test) into test-classes.
res_dirs=() packages=()
while IFS= read -r manifest; do
    dir=$(dirname "$manifest")
    out=$target/classes
    case "$dir" in "$aar"/androidx/*) out=$target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ "$out" = "$target/classes" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
    fi
done < <(find "$aar" -name AndroidManifest.xml | sort)

# 2. Resources and R for the app, each library package and the project's own extra packages.
extra=$(printf '%s:' "${packages[@]}" com.minetia.core com.minetia.commonuilib)
# The app's assets (fonts, and the lexicon that data/build.sh makes from the dictionary's words),
# copied afresh so that no file removed from them stays behind.
rm -rf "$target/assets"
mkdir -p "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
assets=(-A "$target/assets")
aapt package -f -m --auto-add-overlay --extra-packages "${extra%:}" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

# 3. The app's own native library, for the JVM that runs the tests.
java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
if [ -d "$base/src/main/jni" ]; then
    gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$target/native/libJNITest.so" "$base"/src/main/jni/*.c
fi

# 4. A certificate for the https hosts of the server stand-in (stubs/stubserver), and a trust store
#    holding it, which the tests' JVM uses.
if [ ! -f "$target/stubserver.p12" ]; then
    hosts=$(awk '/^127\./ && $2 != "localhost" {printf "dns:%s,", $2}' "$base/stubs/hosts")
    keytool -genkeypair -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname CN=members.example \
        -ext "SAN=${hosts%,}" -keystore "$target/stubserver.p12" -storetype PKCS12 -storepass stubserver >/dev/null 2>&1
    keytool -exportcert -alias stubserver -keystore "$target/stubserver.p12" -storepass stubserver -rfc \
        -file "$target/stubserver.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias stubserver -file "$target/stubserver.crt" \
        -keystore "$target/stubserver-trust.p12" -storetype PKCS12 -storepass stubserver >/dev/null 2>&1
fi

# 5. Where Robolectric finds the manifest, the resources and the assets.
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=com.minetia.wcc.dictionary
PROPS
