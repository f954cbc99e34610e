package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

/**
 * All three return plain Fields, so paths stop at these rule lists.
 */
class PolicyRulesWithSubjectsFields(_prefix: Chunk[String]) {
  def nonResourceRules: Field = field(_prefix :+ "nonResourceRules")
  def resourceRules: Field = field(_prefix :+ "resourceRules")
  def subjects: Field = field(_prefix :+ "subjects")
}
