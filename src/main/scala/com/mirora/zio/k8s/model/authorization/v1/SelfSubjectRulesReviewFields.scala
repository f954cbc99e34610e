/*
 * Gives path selectors for a SelfSubjectRulesReview by extending the prefix one key per accessor
 * and delegating to each part's nestedField builder.
 */
package com.mirora.zio.k8s.model.authorization.v1

import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ ObjectMeta, ObjectMetaFields }
import zio.Chunk

/** Field selectors for SelfSubjectRulesReview, nested under the given path prefix. */
class SelfSubjectRulesReviewFields(_prefix: Chunk[String]) {
  def metadata: ObjectMetaFields = ObjectMeta.nestedField(_prefix :+ "metadata")
  /**
   * With an empty prefix, spec.namespace ends as field(Chunk("spec", "namespace")).
   */
  def spec: SelfSubjectRulesReviewSpecFields =
    SelfSubjectRulesReviewSpec.nestedField(_prefix :+ "spec")
  def status: SubjectRulesReviewStatusFields =
    SubjectRulesReviewStatus.nestedField(_prefix :+ "status")
}
