#!/usr/bin/env bash
# Android resources with Debian's aapt: links the app's res/ with the res/ of every AAR on the class path, writes the
# R classes of the app and of each library that reads its own R (target/generated-sources/r), the resource package
# Robolectric loads (target/android/resources.ap_) and its test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/android
gen=target/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/res" "$gen"
mkdir -p "$out/res" "$gen" target/test-classes/com/android/tools

# Attributes newer than the API-29 framework that aapt knows: name:stand-in (an attribute a library never sets there).
new_attrs="lStar:windowSplashscreenContent"

args=(-S src/main/res)
packages=()
n=0
tr ':' '\n' < "$out/classpath.txt" | grep '\.aar\.unpacked/classes-all\.jar$' | sort -u > "$out/aars.txt" || true
while read -r jar; do
	dir=$(dirname "$jar")
	n=$((n + 1))
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		copy="$out/res/$n"
		cp -r "$dir/res" "$copy"
		# variants for API levels above the framework's (29) name resources it lacks
		find "$copy" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
		# aapt needs an id declared (@+id) before it is referenced
		grep -rl '"@id/' "$copy" | xargs -r sed -i 's#"@id/#"@+id/#g' || true
		# a fraction as <dimen> is an <item type="dimen"> for aapt
		grep -rl '%</dimen>' "$copy" | xargs -r sed -i -E 's#<dimen name="([^"]*)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g' || true
		# aapt2 shorthand <id name="x"/> is an <item type="id"/> for aapt
		grep -rl '<id name=' "$copy" | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' || true
		# aapt2-only forms: a format on a framework attribute, and <macro> (inlined where it is used)
		grep -rl 'name="android:' "$copy" | xargs -r sed -i -E 's#<attr format="[^"]*" name="android:#<attr name="android:#g' || true
		grep -rlq '<macro ' "$copy" && python3 - "$copy" <<'PY'
import os, re, sys
files = [os.path.join(d, f) for d, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith(".xml")]
macro = re.compile(r'\s*<macro name="([^"]+)">([^<]*)</macro>')
values = {}
for f in files:
    text = open(f, encoding="utf-8").read()
    values.update(macro.findall(text))
for f in files:
    text = open(f, encoding="utf-8").read()
    new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: values[m.group(1)], macro.sub("", text))
    if new != text:
        open(f, "w", encoding="utf-8").write(new)
PY
		for pair in $new_attrs; do
			name=${pair%%:*}
			stand_in=${pair##*:}
			grep -rl "android:$name" "$copy" | xargs -r sed -i -E \
				-e "s#<attr name=\"android:$name\"[[:space:]]*/>#<attr name=\"android:$stand_in\"/>#g" \
				-e "s#android:$name=\"[^\"]*\"##g" || true
		done
		args+=(-S "$copy")
	fi
	if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
		[ -n "$pkg" ] && packages+=("$pkg")
	fi
done < "$out/aars.txt"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'de.dalvorio.mQuestSurvey' | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" \
	-I "$framework" -J "$gen" ${extra:+--extra-packages "$extra"} -F "$out/resources.ap_"

# Each R that holds the stand-in's styleable index also gets the name the library reads.
for pair in $new_attrs; do
	name=${pair%%:*}
	stand_in=${pair##*:}
	{ grep -rlE "_android_$stand_in ?=" "$gen" || true; } | while read -r r; do
		sed -i -E "s#^([[:space:]]*)public static (final )?int ([A-Za-z0-9_]+)_android_$stand_in ?= ?([0-9]+);#&\n\1public static \2int \3_android_$name=\4;#" "$r"
	done
done

cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=de.dalvorio.mQuestSurvey
PROPS
