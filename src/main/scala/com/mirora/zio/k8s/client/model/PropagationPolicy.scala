package com.mirora.zio.k8s.client.model

/**
 * How a delete treats the dependents of the deleted object; the name is the API's text.
 */
sealed trait PropagationPolicy

object PropagationPolicy {
  case object Orphan     extends PropagationPolicy
  case object Background extends PropagationPolicy
  case object Foreground extends PropagationPolicy
}
