#!/usr/bin/env bash
# Android steps the Maven build can't do itself: unpack the AARs, make R and the resource apk with
# aapt, and build the native "keys" library.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf $t/aar-res $t/test-aar-classes $t/generated-sources/r
mkdir -p $t/classes $t/aar-res $t/test-aar-classes $t/generated-sources/r $t/native

res_args=()
packages=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-res/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'R.txt' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $t/classes
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in $t/test-aars/*.aar; do
    unzip -q -o -p "$aar" classes.jar > $t/test-aar-classes.jar
    unzip -q -o $t/test-aar-classes.jar -x 'META-INF/*' -d $t/test-aar-classes
    rm $t/test-aar-classes.jar
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.ap_

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
    -o $t/native/libkeys.so src/main/jni/keys.c
