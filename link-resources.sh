#!/usr/bin/env bash
# Links src/main/res with aapt2 into $1/resources.ap_, keeping the ids of the first commit's R.java
# (turned into an aapt2 --stable-ids file), and tells Robolectric where the result is. It also takes
# androidx.test:monitor's classes.jar out of its AAR for the test class path.
set -euo pipefail
cd "$(dirname "$0")"
out=${1:-target}
mkdir -p "$out/robolectric/com/android/tools"
[ ! -f "$out/monitor/monitor.aar" ] || (cd "$out/monitor" && jar xf monitor.aar classes.jar)
awk '/static final class/ {type=$5} /static final int/ {split($5, a, "="); sub(";", "", a[2]);
  print "net.jaldanix.eLookViewerForUE:" type "/" a[1] " = " a[2]}' \
  src/main/java/net/jaldanix/eLookViewerForUE/R.java > "$out/stable-ids.txt"
aapt2 compile --dir src/main/res -o "$out/res-flat.zip"
aapt2 link -o "$out/resources.ap_" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --stable-ids "$out/stable-ids.txt" "$out/res-flat.zip"
cat > "$out/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$out" && pwd)/resources.ap_
PROPS
