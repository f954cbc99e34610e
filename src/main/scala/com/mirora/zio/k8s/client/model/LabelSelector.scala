/*
 * Model label selectors as equality, inequality and conjunction on label keys, and render them to
 * the labelSelector query text. `&&` builds an `And` that renders as the two sides joined by a
 * comma. `TestResourceClient` matches the same tree against an object's labels.
 */
package com.mirora.zio.k8s.client.model

/**
 * A selector on the objects' labels, rendered to the API's labelSelector text.
 */
sealed trait LabelSelector {
  def &&(other: LabelSelector): LabelSelector = LabelSelector.And(this, other)

  /**
   * For example, `LabelEquals("example","true") && LabelNotEquals("tier","db")` renders as
   * "example=true,tier!=db".
   */
  def asQuery: String = this match {
    case LabelSelector.LabelEquals(label, value)    => s"$label=$value"
    case LabelSelector.LabelNotEquals(label, value) => s"$label!=$value"
    case LabelSelector.And(left, right)             => s"${left.asQuery},${right.asQuery}"
  }
}

object LabelSelector {
  final case class LabelEquals(label: String, value: String)    extends LabelSelector
  final case class LabelNotEquals(label: String, value: String) extends LabelSelector
  final case class And(left: LabelSelector, right: LabelSelector) extends LabelSelector
}
