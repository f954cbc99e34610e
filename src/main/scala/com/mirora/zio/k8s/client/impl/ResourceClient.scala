/*
 * Talk to the API server's REST interface for one resource type, using `ResourceClientBase` to
 * build paths, query parameters and JSON bodies and to turn answers into values or `K8sFailure`s.
 * `getAll` follows the server's continue tokens page by page. `watch` reads the open response as
 * newline-separated JSON events. `watchForever` wraps `watch` and reopens it from the last
 * resourceVersion it saw. The delete methods fold the optional grace period and propagation policy
 * into the `DeleteOptions` body.
 */
package com.mirora.zio.k8s.client.impl

import com.mirora.zio.k8s.client._
import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ DeleteOptions, Status }
import io.circe.{ Decoder, DecodingFailure, Encoder }
import sttp.capabilities.WebSockets
import sttp.capabilities.zio.ZioStreams
import sttp.client3._
import zio.prelude.data.Optional
import zio.stream.{ ZPipeline, ZStream }
import zio.{ Chunk, Duration, IO, Ref, Task, ZIO }

/**
 * The objects of one resource type, over the API server's REST interface.
 */
final class ResourceClient[T: K8sObject: Encoder: Decoder, DeleteResult: Decoder](
    resourceType: K8sResourceType,
    cluster: K8sCluster,
    backend: SttpBackend[Task, ZioStreams with WebSockets])
    extends ResourceClientBase(resourceType, cluster, backend)
    with Resource[T]
    with ResourceDelete[T, DeleteResult]
    with ResourceDeleteAll[T] {

  /**
   * Decodes one list page into its items and its metadata.continue token, for example
   * `{"items":[…],"metadata":{"continue":"abc"}}` becomes `(items, Some("abc"))`.
   */
  private implicit val pageDecoder: Decoder[(Vector[T], Option[String])] = Decoder.instance { c =>
    for {
      items    <- c.get[Vector[T]]("items")
      continue <- c.downField("metadata").get[Option[String]]("continue")
    } yield (items, continue)
  }

  /**
   * Picks the event case from the "type" key and decodes "object" as `T`. Any other type fails
   * decoding, which `decodeAs` turns into a `DecodeFailure` that ends the watch stream.
   */
  private implicit val eventDecoder: Decoder[TypedWatchEvent[T]] = Decoder.instance { c =>
    c.get[String]("type").flatMap {
      case "ADDED"    => c.get[T]("object").map(Added(_))
      case "MODIFIED" => c.get[T]("object").map(Modified(_))
      case "DELETED"  => c.get[T]("object").map(Deleted(_))
      case other      => Left(DecodingFailure(s"Unknown watch event type $other", c.history))
    }
  }

  /** Reads the list page after page, each page at most chunkSize long. */
  override def getAll(
      chunkSize: Int,
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector],
      resourceVersion: ListResourceVersion
  ): ZStream[Any, K8sFailure, T] = {
    // `MostRecent` sends neither parameter, because zipping with Nil is empty.
    // `NotOlderThan("42")` sends resourceVersion=42&resourceVersionMatch=NotOlderThan.
    val version = resourceVersion match {
      case ListResourceVersion.MostRecent            => Nil
      case ListResourceVersion.NotOlderThan(version) => List(Some(version), Some("NotOlderThan"))
      case ListResourceVersion.Exact(version)        => List(Some(version), Some("Exact"))
    }
    // The state is the continue token, starting at None for the first page. Returning
    // `Some(Some(token))` fetches another page with that token, and returning None stops after the
    // current page.
    ZStream.paginateChunkZIO(Option.empty[String]) { continue =>
      // The resource version is only given for the first page; the continue token carries it on.
      val versionParams = if (continue.isEmpty) List("resourceVersion", "resourceVersionMatch").zip(version) else Nil
      // A None continue is dropped by `uri`'s collect. For example, a first page with chunkSize 10
      // and no selectors asks for just limit=10.
      val params = ("limit" -> Some(chunkSize.toString)) :: ("continue" -> continue) ::
        selectorParams(fieldSelector, labelSelector) ++ versionParams
      // The server's continue is empty or absent on the last page, and `filter(_.nonEmpty)` treats
      // both as the end.
      send[(Vector[T], Option[String])](basicRequest.get(uri(None, None, params: _*))).map { case (items, next) =>
        (Chunk.fromIterable(items), next.filter(_.nonEmpty).map(Some(_)))
      }
    }
  }

  override def watch(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): ZStream[Any, K8sFailure, TypedWatchEvent[T]] = {
    // Sends watch=1. A None resourceVersion is left out of the query.
    val params = ("watch" -> Some("1")) :: ("resourceVersion" -> resourceVersion) :: selectorParams(fieldSelector, labelSelector)
    // `unwrap` sends the request only when the stream runs, and each run sends a new one. With
    // `asStreamUnsafe`, a successful status leaves the body as a byte stream, while an error
    // status gives the body text.
    ZStream.unwrap(
      basicRequest.get(uri(None, None, params: _*)).response(asStreamUnsafe(ZioStreams)).send(backend).mapError(RequestFailure(_)).flatMap {
        response =>
          response.body match {
            case Right(bytes) =>
              // Bytes are decoded as UTF-8 and split into lines, with one JSON event per line.
              // Blank lines are skipped, and read errors become `RequestFailure`.
              ZIO.succeed(
                bytes
                  .via(ZPipeline.utf8Decode >>> ZPipeline.splitLines)
                  .mapError(RequestFailure(_))
                  .filter(_.trim.nonEmpty)
                  .mapZIO(ResourceClientBase.decodeAs[TypedWatchEvent[T]](_))
              )
            // The error body is decoded as a Status and mapped to `NotFound` or `HttpFailure`.
            case Left(body) => ResourceClientBase.failure(response.code, body)
          }
      }
    )
  }

  /** Watches again whenever the server ends a watch, from the last resourceVersion seen. */
  override def watchForever(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): ZStream[Any, K8sFailure, TypedWatchEvent[T]] =
    // The Ref is made anew on each run and holds the version to resume from. Each round reads it,
    // watches, and records every event's version. `forever` starts a new round when a watch ends
    // normally, while a failure ends the whole stream. For example, starting from None and seeing
    // versions "5" then "7", the next round resumes from Some("7").
    ZStream.unwrap(Ref.make(resourceVersion).map { last =>
      ZStream
        .fromZIO(last.get)
        .flatMap(watch(_, fieldSelector, labelSelector))
        .tap { event =>
          val seen = implicitly[K8sObject[T]].metadata(event.item).flatMap(_.resourceVersion).toOption
          // An event whose object has no resourceVersion keeps the previously stored one.
          last.update(seen.orElse(_))
        }
        .forever
    })

  /**
   * GET on the object's own path, with a 404 becoming `NotFound`.
   */
  override def get(name: String): IO[K8sFailure, T] =
    send[T](basicRequest.get(uri(Some(name), None)))

  override def create(newResource: T, dryRun: Boolean): IO[K8sFailure, T] =
    // POST to the collection path. The server decides the name and resourceVersion that come back.
    send[T](withBody(basicRequest.post(uri(None, None, dryRunParam(dryRun))), newResource))

  override def replace(name: String, updatedResource: T, dryRun: Boolean): IO[K8sFailure, T] =
    // PUT to the named path with the whole object as the body.
    send[T](withBody(basicRequest.put(uri(Some(name), None, dryRunParam(dryRun))), updatedResource))

  override def delete(
      name: String,
      deleteOptions: DeleteOptions,
      dryRun: Boolean,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy]
  ): IO[K8sFailure, DeleteResult] =
    // The body is the merged `DeleteOptions`, and the answer is decoded as `DeleteResult`, so its
    // decoder must match what the server sends for this type.
    send[DeleteResult](
      withBody(
        basicRequest.delete(uri(Some(name), None, dryRunParam(dryRun))),
        options(deleteOptions, gracePeriod, propagationPolicy)
      )
    )

  override def deleteAll(
      deleteOptions: DeleteOptions,
      dryRun: Boolean,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): IO[K8sFailure, Status] = {
    // DELETE on the collection path, limited by the selectors. Absent selectors are omitted, which
    // leaves the whole collection in scope.
    val params = dryRunParam(dryRun) :: selectorParams(fieldSelector, labelSelector)
    send[Status](withBody(basicRequest.delete(uri(None, None, params: _*)), options(deleteOptions, gracePeriod, propagationPolicy)))
  }

  /** The delete options with the grace period and propagation policy put in, where given. */
  private def options(
      deleteOptions: DeleteOptions,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy]
  ): DeleteOptions =
    // Explicit arguments win over the same fields in `deleteOptions`. `getSeconds` drops
    // fractions, so 1500 ms becomes 1. The policy is written as the case object's name, for
    // example "Foreground".
    deleteOptions.copy(
      gracePeriodSeconds = gracePeriod.fold(deleteOptions.gracePeriodSeconds)(d => Optional.Present(d.getSeconds)),
      propagationPolicy = propagationPolicy.fold(deleteOptions.propagationPolicy)(p => Optional.Present(p.toString))
    )
}
