/*
 * Runs an effect on the default runtime, returning its value or throwing.
 */
package com.mirora.zio.k8s

import zio.{ Runtime, Unsafe, ZIO }

object Run {
  def apply[E, A](effect: ZIO[Any, E, A]): A =
    Unsafe.unsafe(implicit unsafe => Runtime.default.unsafe.run(effect).getOrThrowFiberFailure())
}
