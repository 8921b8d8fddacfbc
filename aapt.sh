#!/bin/bash
# Build step (run by Maven in generate-sources): puts the classes of the AARs that Maven copied to
# target/aar into target/classes and has Debian's aapt make R, for the app and the libraries alike,
# and the resource APK that Robolectric loads.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x gen && mkdir -p aar-x gen classes
res=(-S ../src/main/res) packages=()
for aar in aar/*.aar; do
    d=aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
    if [ -d "$d/res" ]; then
        # Old aapt reads neither <id name="x"/> nor the API 31 attribute android:lStar.
        find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"/>#<item name="\1" type="id"/>#g; s#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#g' {} +
        res+=(-S "$d/res")
    fi
    [ -s "$d/R.txt" ] && packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml"))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J gen \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F app.ap_
javac -nowarn -d classes $(find gen -name '*.java')
