#!/usr/bin/env bash
# Unpacks each AAR's classes into target/classes, then makes R for the app and for every library
# that reads its own R, and the resources .ap_ (with assets) that Robolectric reads.
set -e
cd "$(dirname "$0")"
rm -rf target/aar-x target/gen
mkdir -p target/classes target/gen target/aar-x
res=() pkgs=()
for aar in target/aar/*.aar; do
    d=target/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qqo "$d/classes.jar" -d target/classes
    [ -d "$d/res" ] && res+=(-S "$d/res")
    [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J target/gen \
    -F target/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
javac -nowarn -d target/classes $(find target/gen -name R.java)
