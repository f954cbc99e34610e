package com.mirora.zio.k8s.model.authorization.v1

import zio.Chunk

/** Field selectors for SelfSubjectAccessReviewSpec, nested under the given path prefix. */
class SelfSubjectAccessReviewSpecFields(_prefix: Chunk[String]) {
  /**
   * Both attribute groups nest one level down: prefix ("spec") gives ("spec",
   * "nonResourceAttributes").
   */
  def nonResourceAttributes: NonResourceAttributesFields =
    NonResourceAttributes.nestedField(_prefix :+ "nonResourceAttributes")
  def resourceAttributes: ResourceAttributesFields =
    ResourceAttributes.nestedField(_prefix :+ "resourceAttributes")
}
