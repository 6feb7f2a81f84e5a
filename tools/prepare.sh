#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs' classes onto the class paths (test AARs onto the
# test one), then aapt makes R for the app and its libraries and the resource APK for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-x"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=() pkgs=()
for scope in compile test; do
	out=$t/classes
	[ $scope = test ] && out=$t/test-classes
	for aar in "$t"/aar/$scope/*.aar; do
		[ -e "$aar" ] || continue
		d=$t/aar-x/$(basename "$aar" .aar)
		unzip -qo "$aar" -d "$d"
		for jar in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -e "$jar" ] && unzip -qo "$jar" -d "$out"
		done
		if [ $scope = compile ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
			res+=(-S "$d/res")
			pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
		fi
	done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	--extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
	-J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixritec.face.scanner.cat
END
