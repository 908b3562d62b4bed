#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of the AARs on the class paths and makes R
# and the resource package with Debian's aapt. $1 = project dir, $2 = build dir.
set -euo pipefail
base=$1; target=$2
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi

work=$target/aar
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/assets"
# Compile-scope AARs go to the main classes, test-only ones (Robolectric's) to the test classes.
for aar in "$target"/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    [ -d "$dir" ] && continue
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    out=$target/classes
    [ -f "$target/aars/main/$name.aar" ] || out=$target/test-classes
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$j" ] && (cd "$out" && jar xf "$j")
    done
    rm -rf "$out/META-INF"
    # aapt 1 reads neither the values shorthand <id name=".."/> nor forward @id references.
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
done

# Resource folders: the app's first, then the libraries as overlays. The support library and
# android.arch resources clash with their androidx copies and stay out; their R is made anyway.
res=(-S "$base/src/main/res")
for group in com.mikepenz com.afollestad me.zhanghai com.google.android.material androidx.appcompat androidx; do
    for dir in "$work"/*; do
        name=$(basename "$dir")
        [ -d "$dir/res" ] && [ -f "$target/aars/main/$name.aar" ] || continue
        case "$name" in "$group"*) ;; *) continue ;; esac
        case " ${res[*]} " in *" $dir/res "*) continue ;; esac
        res+=(-S "$dir/res")
    done
done
pkgs=""
for dir in "$work"/*; do
    [ -s "$dir/R.txt" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    pkgs="$pkgs:$p"
done
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.obmevan.simpleaccountbook
PROPS

# Unchanged resources keep the R made last time, so javac need not compile it again.
if [ -f "$target/resources.ap_" ] && [ -z "$(find "$base/src/main/res" "$base/src/main/AndroidManifest.xml" -newer "$target/resources.ap_")" ]; then
    exit 0
fi
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
    "${res[@]}" -I "$fw" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "${pkgs#:}"
