#!/bin/bash
# Unpacks the libraries' AARs (classes onto the classpath, res for aapt) and makes every R class
# with Debian's aapt. The app's R is the committed src/main/java/com/fenmeto/app/R.java.
set -e
out=target/aar; gen=target/r
rm -rf "$gen"; mkdir -p target/classes "$gen"
res=(); pkgs=()
for aar in "$out"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"; unzip -q "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d target/classes -x 'META-INF/*'; fi
    done
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -F target/resources.ap_ -J "$gen" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm "$gen/com/fenmeto/app/R.java"
