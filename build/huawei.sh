#!/usr/bin/env bash
# Compiles the stand-in for the Huawei push SDK's API client, build/huawei/com/huawei/hms/api/c.java,
# and puts its class files into the build's output before the main compile. The client has a
# member type named c, like the class itself, which Java source cannot declare (JLS 8.1): the
# source names it c_, and RenameMember renames it to c in the class files (constant pool,
# InnerClasses, file name). The other stand-ins it uses come from stubs/.
# Usage: huawei.sh <target directory> <class path holding android.*>
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$1"
target=$(cd "$1" && pwd)
work=$target/huawei-api
api=com/huawei/hms/api
rm -rf "$work" && mkdir -p "$work" "$target/classes/$api"

javac -nowarn -encoding UTF-8 --release 17 -proc:none -implicit:none -d "$work" \
    -cp "$2" -sourcepath "$top/stubs" "$top/build/huawei/$api/c.java"
java "$top/build/huawei/RenameMember.java" "$work" "$api/c" c_ c

rm -f "$target/classes/$api"/c.class "$target/classes/$api"/c\$*.class
cp "$work/$api"/c.class "$work/$api"/c\$*.class "$target/classes/$api/"
