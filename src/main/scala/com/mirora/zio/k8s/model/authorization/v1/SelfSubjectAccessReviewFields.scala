/*
 * Turns a SelfSubjectAccessReview into path selectors: each accessor appends its key to the prefix
 * and hands the longer path to that part's nestedField builder.
 */
package com.mirora.zio.k8s.model.authorization.v1

import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ ObjectMeta, ObjectMetaFields }
import zio.Chunk

/** Field selectors for SelfSubjectAccessReview, nested under the given path prefix. */
class SelfSubjectAccessReviewFields(_prefix: Chunk[String]) {
  def metadata: ObjectMetaFields = ObjectMeta.nestedField(_prefix :+ "metadata")
  /**
   * With an empty prefix, spec.resourceAttributes passes Chunk("spec", "resourceAttributes") on to
   * ResourceAttributes.nestedField.
   */
  def spec: SelfSubjectAccessReviewSpecFields =
    SelfSubjectAccessReviewSpec.nestedField(_prefix :+ "spec")
  def status: SubjectAccessReviewStatusFields =
    SubjectAccessReviewStatus.nestedField(_prefix :+ "status")
}
