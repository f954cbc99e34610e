/*
 * Answer the generic resource operations in memory for tests. Objects are kept by name in a
 * synchronized sorted map. Each change goes through `write` inside `updateZIO`, so the existence
 * check and the change happen as one step, and `write` also publishes the matching event on a hub,
 * which is what `watch` streams. Selectors are evaluated locally against each object's labels and
 * JSON, while resource versions, delete options, grace periods and propagation policies are
 * ignored. A dry run checks the same conditions but neither stores nor publishes.
 */
package com.mirora.zio.k8s.client.test

import com.mirora.zio.k8s.client._
import com.mirora.zio.k8s.client.model._
import com.mirora.zio.k8s.model.pkg.apis.meta.v1.{ DeleteOptions, Status }
import io.circe.syntax._
import io.circe.{ ACursor, Encoder, Json }
import zio.stream.ZStream
import zio.{ Chunk, Duration, Hub, IO, Ref, UIO, ZIO }

import scala.collection.immutable.SortedMap

/**
 * An in-memory client for tests: it keeps the objects by name and answers as the API server does.
 */
final class TestResourceClient[T: K8sObject: Encoder, DeleteResult](
    store: Ref.Synchronized[SortedMap[String, T]],
    events: Hub[TypedWatchEvent[T]],
    createDeleteResult: () => DeleteResult)
    extends Resource[T]
    with ResourceDelete[T, DeleteResult]
    with ResourceDeleteAll[T] {

  override def getAll(
      chunkSize: Int,
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector],
      resourceVersion: ListResourceVersion
  ): ZStream[Any, K8sFailure, T] =
    // A snapshot taken when the stream starts, in name order. Later changes are not seen.
    ZStream.fromIterableZIO(store.get.map(_.values.filter(matches(fieldSelector, labelSelector)))).rechunk(chunkSize)

  override def watch(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): ZStream[Any, K8sFailure, TypedWatchEvent[T]] =
    // Subscribes when the stream runs, so it shows only events published after that, with no
    // initial listing. The stream does not end on its own.
    ZStream.fromHub(events).filter(event => matches(fieldSelector, labelSelector)(event.item))

  override def watchForever(
      resourceVersion: Option[String],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): ZStream[Any, K8sFailure, TypedWatchEvent[T]] =
    // The hub stream never ends by itself, so no restart is needed.
    watch(resourceVersion, fieldSelector, labelSelector)

  override def get(name: String): IO[K8sFailure, T] =
    // An unknown name fails with `NotFound` carrying a 404 Status.
    store.get.flatMap(objects => ZIO.fromOption(objects.get(name)).orElseFail(notFound(name)))

  override def create(newResource: T, dryRun: Boolean): IO[K8sFailure, T] =
    // A nameless object fails with `UndefinedField`. An existing name fails with a 409
    // AlreadyExists `HttpFailure`. The object is stored and returned exactly as given, with no
    // server-set fields.
    implicitly[K8sObject[T]].getName(newResource).flatMap { name =>
      store.updateZIO { objects =>
        if (objects.contains(name))
          ZIO.fail(HttpFailure(409, Status(code = 409, message = s"$name already exists", reason = "AlreadyExists")))
        else write(objects, Added(newResource), dryRun)
      }
    }.as(newResource)

  override def replace(name: String, updatedResource: T, dryRun: Boolean): IO[K8sFailure, T] =
    // `name` only picks the key that must already exist. `write` files the object under its own
    // metadata name.
    store.updateZIO { objects =>
      if (objects.contains(name)) write(objects, Modified(updatedResource), dryRun) else ZIO.fail(notFound(name))
    }.as(updatedResource)

  override def delete(
      name: String,
      deleteOptions: DeleteOptions,
      dryRun: Boolean,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy]
  ): IO[K8sFailure, DeleteResult] =
    // Publishes Deleted with the stored object rather than anything the caller passed. The answer
    // is `createDeleteResult`'s value.
    store.updateZIO { objects =>
      ZIO.fromOption(objects.get(name)).orElseFail(notFound(name)).flatMap(found => write(objects, Deleted(found), dryRun))
    }.as(createDeleteResult())

  override def deleteAll(
      deleteOptions: DeleteOptions,
      dryRun: Boolean,
      gracePeriod: Option[Duration],
      propagationPolicy: Option[PropagationPolicy],
      fieldSelector: Option[FieldSelector],
      labelSelector: Option[LabelSelector]
  ): IO[K8sFailure, Status] =
    // Folds over the matching objects from the current map, removing each one and publishing its
    // Deleted event. If any step fails, `updateZIO` keeps the old map. It answers Success even
    // when nothing matched.
    store.updateZIO { objects =>
      ZIO.foldLeft(objects.values.filter(matches(fieldSelector, labelSelector)))(objects) { (remaining, found) =>
        write(remaining, Deleted(found), dryRun)
      }
    }.as(Status(status = "Success"))

  /** Applies the change to the stored objects and tells the watchers, unless it is a dry run. */
  private def write(
      objects: SortedMap[String, T],
      event: TypedWatchEvent[T],
      dryRun: Boolean
  ): IO[K8sFailure, SortedMap[String, T]] =
    // Returns the map unchanged and publishes nothing.
    if (dryRun) ZIO.succeed(objects)
    else
      implicitly[K8sObject[T]].getName(event.item).flatMap { name =>
        // The event is published before the new map is returned to `updateZIO`.
        events.publish(event).as(event match {
          case Deleted(_) => objects - name
          case _          => objects.updated(name, event.item)
        })
      }

  private def notFound(name: String): K8sFailure =
    NotFound(Status(code = 404, message = s"$name not found", reason = "NotFound"))

  private def matches(fieldSelector: Option[FieldSelector], labelSelector: Option[LabelSelector])(obj: T): Boolean = {
    // Without labels the map is empty, so `LabelEquals` fails and `LabelNotEquals` passes.
    val labels = implicitly[K8sObject[T]].metadata(obj).flatMap(_.labels).getOrElse(Map.empty[String, String])
    // A field selector is checked against the object's encoded JSON, so paths use the encoder's
    // key names.
    fieldSelector.forall(fieldMatches(obj.asJson, _)) && labelSelector.forall(labelMatches(labels, _))
  }

  /** Compares the value at the field's path in the object's JSON, a missing value reading as "". */
  private def fieldMatches(json: Json, selector: FieldSelector): Boolean = {
    def value(path: Chunk[String]): String =
      // Missing or null values read as "". Strings are compared unquoted and other JSON compactly,
      // so a precedence of 500 compares as "500".
      path.foldLeft(json.hcursor: ACursor)(_.downField(_)).focus.filterNot(_.isNull).fold("")(j => j.asString.getOrElse(j.noSpaces))
    selector match {
      case FieldSelector.FieldEquals(path, expected)    => value(path) == expected
      case FieldSelector.FieldNotEquals(path, expected) => value(path) != expected
      case FieldSelector.And(left, right)               => fieldMatches(json, left) && fieldMatches(json, right)
    }
  }

  /**
   * `LabelNotEquals` holds when the label is missing, for example `tier!=db` matches an object
   * with no tier label.
   */
  private def labelMatches(labels: Map[String, String], selector: LabelSelector): Boolean = selector match {
    case LabelSelector.LabelEquals(label, expected)    => labels.get(label).contains(expected)
    case LabelSelector.LabelNotEquals(label, expected) => !labels.get(label).contains(expected)
    case LabelSelector.And(left, right)                => labelMatches(labels, left) && labelMatches(labels, right)
  }
}

object TestResourceClient {
  /**
   * Each call makes its own empty store and unbounded hub, so separate clients share no objects or
   * events.
   */
  def make[T: K8sObject: Encoder, DeleteResult](createDeleteResult: () => DeleteResult): UIO[TestResourceClient[T, DeleteResult]] =
    for {
      store  <- Ref.Synchronized.make(SortedMap.empty[String, T])
      events <- Hub.unbounded[TypedWatchEvent[T]]
    } yield new TestResourceClient(store, events, createDeleteResult)
}
