package com.mirora.zio.k8s.client.model

/**
 * One change seen by a watch, holding the object as it was after the change.
 */
sealed trait TypedWatchEvent[T] {
  val item: T
}

final case class Added[T](item: T)    extends TypedWatchEvent[T]
final case class Modified[T](item: T) extends TypedWatchEvent[T]
final case class Deleted[T](item: T)  extends TypedWatchEvent[T]
