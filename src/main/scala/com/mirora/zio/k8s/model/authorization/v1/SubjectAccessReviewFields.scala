/*
 * Builds path selectors for a SubjectAccessReview: each accessor adds one key to the prefix and
 * passes the result to the matching nestedField builder.
 */
package com.mirora.zio.k8s.model.authorization.v1

import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ ObjectMeta, ObjectMetaFields }
import zio.Chunk

/** Field selectors for SubjectAccessReview, nested under the given path prefix. */
class SubjectAccessReviewFields(_prefix: Chunk[String]) {
  /**
   * Since `:+` returns a new Chunk and leaves _prefix unchanged, one instance can produce several
   * independent paths.
   */
  def metadata: ObjectMetaFields = ObjectMeta.nestedField(_prefix :+ "metadata")
  def spec: SubjectAccessReviewSpecFields = SubjectAccessReviewSpec.nestedField(_prefix :+ "spec")
  def status: SubjectAccessReviewStatusFields =
    SubjectAccessReviewStatus.nestedField(_prefix :+ "status")
}
