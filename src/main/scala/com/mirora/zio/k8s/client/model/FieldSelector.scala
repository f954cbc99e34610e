/*
 * Model field selectors as a small tree of equality, inequality and conjunction over dotted field
 * paths, and render that tree to the query text through `asQuery`. The nested `Syntax.Field` lets
 * callers write `field(path) === value`, and `&&` joins selectors. `TestResourceClient` evaluates
 * the same tree itself against an object's JSON.
 */
package com.mirora.zio.k8s.client.model

import zio.Chunk

/**
 * A selector on field paths, rendered to the API's fieldSelector text.
 */
sealed trait FieldSelector {
  def &&(other: FieldSelector): FieldSelector = FieldSelector.And(this, other)

  /**
   * Renders left before right, for example `field(Chunk("metadata","name")) === "a" &&
   * field(Chunk("status","phase")) !== "Done"` gives "metadata.name=a,status.phase!=Done". Values
   * are inserted as given.
   */
  def asQuery: String = this match {
    case FieldSelector.FieldEquals(path, value)    => s"${path.mkString(".")}=$value"
    case FieldSelector.FieldNotEquals(path, value) => s"${path.mkString(".")}!=$value"
    case FieldSelector.And(left, right)            => s"${left.asQuery},${right.asQuery}"
  }
}

object FieldSelector {
  final case class FieldEquals(path: Chunk[String], value: String)    extends FieldSelector
  final case class FieldNotEquals(path: Chunk[String], value: String) extends FieldSelector
  final case class And(left: FieldSelector, right: FieldSelector)     extends FieldSelector

  object Syntax {
    final case class Field(path: Chunk[String]) {
      def ===(value: String): FieldSelector = FieldEquals(path, value)
      def !==(value: String): FieldSelector = FieldNotEquals(path, value)
    }
  }
}
