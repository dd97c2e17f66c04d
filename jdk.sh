# Sourced by build.sh and start.sh: points JAVA_HOME at a JDK of release 21 or newer.
jdk_release() { "$1/bin/java" -XshowSettings:properties -version 2>&1 | sed -n 's/^ *java.specification.version = //p'; }
if [ -z "${JAVA_HOME:-}" ] || [ "$(jdk_release "$JAVA_HOME")" -lt 21 ] 2>/dev/null; then
    for candidate in /usr/lib/jvm/*/; do
        release=$(jdk_release "${candidate%/}")
        if [ -n "$release" ] && [ "$release" -ge 21 ] && [ -x "${candidate}bin/javac" ]; then
            JAVA_HOME=${candidate%/}
            break
        fi
    done
fi
export JAVA_HOME
export PATH="$JAVA_HOME/bin:$PATH"
# Maven's own libraries touch sun.misc.Unsafe, which JDK 24 and newer warn about on every run.
if [ "$(jdk_release "$JAVA_HOME")" -ge 24 ] 2>/dev/null; then
    export MAVEN_OPTS="${MAVEN_OPTS:-} --sun-misc-unsafe-memory-access=allow"
fi
