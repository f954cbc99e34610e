package com.mirora.zio.k8s.client

import com.mirora.zio.k8s.model.pkg.apis.meta.v1.Status

/**
 * Every failure of the model accessors and of the clients.
 */
sealed trait K8sFailure

/** A get* accessor was called on an Absent value; field names its JSON key. */
final case class UndefinedField(field: String) extends K8sFailure

/** The request could not be made or its answer could not be read. */
final case class RequestFailure(reason: Throwable) extends K8sFailure

/** The API server answered 404 for the named object. */
final case class NotFound(status: Status) extends K8sFailure

/** The API server answered with any other error code, with the Status it sent. */
final case class HttpFailure(code: Int, status: Status) extends K8sFailure

/** A body did not decode into the expected type. */
final case class DecodeFailure(message: String) extends K8sFailure
