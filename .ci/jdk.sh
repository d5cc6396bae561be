# Sourced by .ci/run and the README's commands: when the default java is older than 21, points
# JAVA_HOME (and PATH) at the last JDK of 21 or newer found under /usr/lib/jvm.
java_feature() { "$1" -version 2>&1 | sed -nE '1s/.*version "([0-9]+).*/\1/p'; }
if [ "$(java_feature java)" -lt 21 ] 2>/dev/null || ! command -v java >/dev/null; then
  for jdk in /usr/lib/jvm/*/; do
    if [ -x "$jdk/bin/javac" ] && [ "$(java_feature "$jdk/bin/java")" -ge 21 ] 2>/dev/null; then
      export JAVA_HOME="${jdk%/}" PATH="${jdk%/}/bin:$PATH"
    fi
  done
fi
