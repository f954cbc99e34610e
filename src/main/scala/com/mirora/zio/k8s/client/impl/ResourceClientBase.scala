/*
 * Build request URIs for one resource type and send requests through the sttp backend, turning
 * each answer into a decoded value or a `K8sFailure`. Query parameters are passed as key and
 * optional value, and `uri` drops those with None, so callers can list optional parameters
 * unconditionally. Transport errors become `RequestFailure`, bodies that don't decode become
 * `DecodeFailure`, and error answers are decoded as a Status and become `NotFound` for 404,
 * otherwise `HttpFailure`.
 */
package com.mirora.zio.k8s.client.impl

import com.mirora.zio.k8s.client.model.{ FieldSelector, K8sCluster, K8sResourceType, LabelSelector }
import com.mirora.zio.k8s.client.{ DecodeFailure, HttpFailure, K8sFailure, NotFound, RequestFailure }
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.Status
import io.circe.parser.decode
import io.circe.syntax._
import io.circe.{ Decoder, Encoder }
import sttp.capabilities.WebSockets
import sttp.capabilities.zio.ZioStreams
import sttp.client3.{ Request, SttpBackend }
import sttp.model.{ MediaType, StatusCode, Uri }
import zio.{ IO, Task, ZIO }

/**
 * What the live clients share: the resource's REST paths, and sending a request with its answer
 * decoded, or its error Status turned into the K8sFailure for it.
 */
abstract class ResourceClientBase(
    resourceType: K8sResourceType,
    cluster: K8sCluster,
    backend: SttpBackend[Task, ZioStreams with WebSockets]) {

  /** /apis/{group}/{version}/{resource}[/{name}][/{subresource}], /api/{version}/... for the core group. */
  protected def uri(name: Option[String], subresource: Option[String], params: (String, Option[String])*): Uri = {
    // For example, `K8sResourceType("pods", "", "v1")` with name Some("a") gives /api/v1/pods/a. A
    // non-empty group adds "apis" and the group before the version.
    val root = if (resourceType.group.isEmpty) List("api") else List("apis", resourceType.group)
    cluster.host
      .addPath(root ++ List(resourceType.version, resourceType.resourceType) ++ name ++ subresource)
      .addParams(params.collect { case (key, Some(value)) => key -> value }: _*)
  }

  /**
   * true gives dryRun=All. false gives None, which `uri` leaves out.
   */
  protected def dryRunParam(dryRun: Boolean): (String, Option[String]) = "dryRun" -> Option.when(dryRun)("All")

  protected def selectorParams(
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): List[(String, Option[String])] =
    // Either selector may be None, and is then omitted from the query.
    List("fieldSelector" -> fieldSelector.map(_.asQuery), "labelSelector" -> labelSelector.map(_.asQuery))

  protected def withBody[A: Encoder](request: Request[Either[String, String], Any], body: A): Request[Either[String, String], Any] =
    // Compact JSON. Through the Optional encoder, Absent fields are written as null rather than
    // left out.
    request.body(body.asJson.noSpaces).contentType(MediaType.ApplicationJson)

  /**
   * With basicRequest, a 2xx body arrives as Right and any other status as Left.
   */
  protected def send[A: Decoder](request: Request[Either[String, String], Any]): IO[K8sFailure, A] =
    request.send(backend).mapError(RequestFailure(_)).flatMap { response =>
      response.body match {
        case Right(body) => ResourceClientBase.decodeAs[A](body)
        case Left(body)  => ResourceClientBase.failure(response.code, body)
      }
    }
}

object ResourceClientBase {
  /**
   * Both malformed JSON and a wrong shape end as `DecodeFailure` with circe's message.
   */
  def decodeAs[A: Decoder](body: String): IO[K8sFailure, A] =
    ZIO.fromEither(decode[A](body)).mapError(error => DecodeFailure(error.getMessage))

  /**
   * If the error body is not a Status, the result is a `DecodeFailure` instead, and the status
   * code is lost.
   */
  def failure(code: StatusCode, body: String): IO[K8sFailure, Nothing] =
    decodeAs[Status](body).flatMap { status =>
      ZIO.fail(if (code == StatusCode.NotFound) NotFound(status) else HttpFailure(code.code, status))
    }
}
