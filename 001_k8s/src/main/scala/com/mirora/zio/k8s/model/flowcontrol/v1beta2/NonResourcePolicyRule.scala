package com.mirora.zio.k8s.model.flowcontrol.v1beta2

import com.mirora.zio.k8s.client.model.{ Field, field }
import zio.Chunk

/**
 * Each call builds a fresh path, since these are defs with nothing cached.
 */
class NonResourcePolicyRuleFields(_prefix: Chunk[String]) {
  def nonResourceURLs: Field = field(_prefix :+ "nonResourceURLs")
  def verbs: Field = field(_prefix :+ "verbs")
}
