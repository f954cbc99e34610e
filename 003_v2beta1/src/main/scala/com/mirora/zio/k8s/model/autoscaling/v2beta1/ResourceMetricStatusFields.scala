package com.mirora.zio.k8s.model.autoscaling.v2beta1

import com.mirora.zio.k8s.client.model._
import zio.Chunk

/**
 * Each path is the prefix plus one key, e.g. ["resource"] gives ["resource", "name"].
 */
class ResourceMetricStatusFields(_prefix: Chunk[String]) {
  def currentAverageUtilization: Field = field(_prefix :+ "currentAverageUtilization")
  def currentAverageValue: Field       = field(_prefix :+ "currentAverageValue")
  def name: Field                      = field(_prefix :+ "name")
}
