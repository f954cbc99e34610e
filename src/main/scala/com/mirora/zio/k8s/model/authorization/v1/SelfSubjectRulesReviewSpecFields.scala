package com.mirora.zio.k8s.model.authorization.v1

import com.mirora.zio.k8s.client.model.{ field, Field }
import zio.Chunk

/** Field selectors for SelfSubjectRulesReviewSpec, nested under the given path prefix. */
class SelfSubjectRulesReviewSpecFields(_prefix: Chunk[String]) {
  /**
   * Leaf selector with no further nesting: prefix ("spec") gives ("spec", "namespace").
   */
  def namespace: Field = field(_prefix :+ "namespace")
}
