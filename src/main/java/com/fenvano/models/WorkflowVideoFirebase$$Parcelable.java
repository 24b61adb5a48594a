/*
 * Flattens a WorkflowVideoFirebase into an Android Parcel and rebuilds it from one. It uses the
 * Parceler runtime's IdentityCollection so that an instance reached more than once within one
 * parcel is written once and read back as the same object. write emits an identity int and then
 * every field in a fixed order, handing the nested uploadDevice and author to their own Parcelable
 * helpers with the same collection. read consumes the identical sequence. CREATOR and
 * writeToParcel each start a fresh IdentityCollection, so shared identities never span more than
 * one parcel.
 */
package com.fenvano.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Serves both as the Parcelable handed to Android and as a ParcelWrapper whose getParcel exposes
 * the wrapped model.
 */
public class WorkflowVideoFirebase$$Parcelable
  implements Parcelable, ParcelWrapper<WorkflowVideoFirebase>
{
  /**
   * The wrapped model, set by the constructor; getParcel returns this same reference.
   */
  private WorkflowVideoFirebase workflowVideoFirebase$$0;
  /**
   * Android calls this to rebuild the wrapper; the static read does all the field decoding.
   */
  public static final Parcelable.Creator<WorkflowVideoFirebase$$Parcelable> CREATOR = new Parcelable.Creator<WorkflowVideoFirebase$$Parcelable>()
  {
    public WorkflowVideoFirebase$$Parcelable createFromParcel(Parcel parcel$$2)
    {
      // A new IdentityCollection per call means identities are resolved only within this one
      // parcel.
      return new WorkflowVideoFirebase$$Parcelable(read(parcel$$2, new IdentityCollection()));
    }
    
    public WorkflowVideoFirebase$$Parcelable[] newArray(int size)
    {
      return new WorkflowVideoFirebase$$Parcelable[size];
    }
  };
  
  public WorkflowVideoFirebase$$Parcelable(WorkflowVideoFirebase workflowVideoFirebase$$2)
  {
    this.workflowVideoFirebase$$0 = workflowVideoFirebase$$2;
  }
  
  public void writeToParcel(Parcel parcel$$0, int flags)
  {
    // A fresh collection here mirrors createFromParcel, so the writer's keys start from the same
    // empty state as the reader's.
    write(this.workflowVideoFirebase$$0, parcel$$0, flags, new IdentityCollection());
  }
  
  /**
   * Writes an identity int before any fields. Nested writes get the caller's collection rather
   * than a new one, which is what collapses repeated references to one object across the whole
   * parcel.
   */
  public static void write(WorkflowVideoFirebase workflowVideoFirebase$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0)
  {
    int identity$$0 = identityMap$$0.getKey(workflowVideoFirebase$$1);
    // The object was already written in this parcel, so only its existing key goes out, and read
    // returns the instance it built earlier instead of decoding fields again.
    if (identity$$0 != -1)
    {
      parcel$$1.writeInt(identity$$0);
    }
    else
    {
      // put registers the object and returns its new key, written ahead of the fields so the
      // reader sees the identity before the data.
      parcel$$1.writeInt(identityMap$$0.put(workflowVideoFirebase$$1));
      // Nullable Boolean encoding used for every Boolean field: -1 for null, otherwise 1 followed
      // by 0 or 1. For publicVal false the ints are 1, 0. A null writes a single int.
      if (workflowVideoFirebase$$1.publicVal == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(workflowVideoFirebase$$1.publicVal ? 1 : 0);
      }
      // Both timestamps go through the platform's Parcelable machinery. read casts them back to
      // com.google.firebase.Timestamp, so any other Parcelable here would fail that cast on read.
      parcel$$1.writeParcelable(workflowVideoFirebase$$1.publishedDate, flags);
      parcel$$1.writeParcelable(workflowVideoFirebase$$1.timestamp, flags);
      // The nested model is written with the same collection, so an UploadDevice also referenced
      // elsewhere in this parcel is written only once.
      UploadDevice$$Parcelable.write(workflowVideoFirebase$$1.uploadDevice, parcel$$1, flags, identityMap$$0);
      parcel$$1.writeString(workflowVideoFirebase$$1.imageMap);
      parcel$$1.writeString(workflowVideoFirebase$$1.autoStepStatus);
      // Lists are written as a count followed by each element, with -1 for null. An empty list
      // writes 0 and comes back as an empty ArrayList, not null.
      if (workflowVideoFirebase$$1.keywords == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(workflowVideoFirebase$$1.keywords.size());
        Iterator<String> iterator$$0 = workflowVideoFirebase$$1.keywords.iterator();
        while (iterator$$0.hasNext())
        {
          String string$$0 = iterator$$0.next();
          parcel$$1.writeString(string$$0);
        }
      }
      if (workflowVideoFirebase$$1.stepsCreated == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(workflowVideoFirebase$$1.stepsCreated ? 1 : 0);
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.videoS3);
      parcel$$1.writeString(workflowVideoFirebase$$1.description);
      if (workflowVideoFirebase$$1.errorCode == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(1);
        // The value goes through intValue after the presence flag, so the full int range
        // round-trips and only the flag signals null.
        parcel$$1.writeInt(workflowVideoFirebase$$1.errorCode.intValue());
      }
      // Maps are written as a count followed by key and value pairs in the map's iteration order.
      // read always rebuilds a HashMap, so the original map type is not kept and the order is not
      // guaranteed to match.
      if (workflowVideoFirebase$$1.videos == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(workflowVideoFirebase$$1.videos.size());
        Iterator<Map.Entry<String, String>> iterator$$1 = workflowVideoFirebase$$1.videos.entrySet().iterator();
        while (iterator$$1.hasNext())
        {
          Map.Entry<String, String> entry$$0 = iterator$$1.next();
          parcel$$1.writeString(entry$$0.getKey());
          parcel$$1.writeString(entry$$0.getValue());
        }
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.video);
      parcel$$1.writeString(workflowVideoFirebase$$1.title);
      // userHasLiked is a primitive, so it takes a single int with no presence flag.
      parcel$$1.writeInt(workflowVideoFirebase$$1.userHasLiked ? 1 : 0);
      parcel$$1.writeString(workflowVideoFirebase$$1.frameCaptureStatus);
      parcel$$1.writeString(workflowVideoFirebase$$1.speechStatus);
      if (workflowVideoFirebase$$1.translations == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(workflowVideoFirebase$$1.translations.size());
        Iterator<String> iterator$$2 = workflowVideoFirebase$$1.translations.iterator();
        while (iterator$$2.hasNext())
        {
          String string$$1 = iterator$$2.next();
          parcel$$1.writeString(string$$1);
        }
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.videoGsURL);
      if (workflowVideoFirebase$$1.originVideos == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(workflowVideoFirebase$$1.originVideos.size());
        Iterator<Map.Entry<String, String>> iterator$$3 = workflowVideoFirebase$$1.originVideos.entrySet().iterator();
        while (iterator$$3.hasNext())
        {
          Map.Entry<String, String> entry$$1 = iterator$$3.next();
          parcel$$1.writeString(entry$$1.getKey());
          parcel$$1.writeString(entry$$1.getValue());
        }
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.convertStatus);
      parcel$$1.writeString(workflowVideoFirebase$$1.id);
      parcel$$1.writeString(workflowVideoFirebase$$1.audio);
      parcel$$1.writeString(workflowVideoFirebase$$1.group);
      parcel$$1.writeString(workflowVideoFirebase$$1.stepsStatus);
      parcel$$1.writeString(workflowVideoFirebase$$1.redirect);
      if (workflowVideoFirebase$$1.transcriptReviewed == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(workflowVideoFirebase$$1.transcriptReviewed ? 1 : 0);
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.updatedBy);
      parcel$$1.writeString(workflowVideoFirebase$$1.previous);
      // Author shares the identity collection with uploadDevice, and the reader must call
      // Author$$Parcelable.read at exactly this point in the sequence.
      Author$$Parcelable.write(workflowVideoFirebase$$1.author, parcel$$1, flags, identityMap$$0);
      if (workflowVideoFirebase$$1.transcriptions == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(workflowVideoFirebase$$1.transcriptions.size());
        Iterator<Map.Entry<String, String>> iterator$$4 = workflowVideoFirebase$$1.transcriptions.entrySet().iterator();
        while (iterator$$4.hasNext())
        {
          Map.Entry<String, String> entry$$2 = iterator$$4.next();
          parcel$$1.writeString(entry$$2.getKey());
          parcel$$1.writeString(entry$$2.getValue());
        }
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.audioGsURL);
      if (workflowVideoFirebase$$1.published == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(workflowVideoFirebase$$1.published ? 1 : 0);
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.videosToAliStatus);
      if (workflowVideoFirebase$$1.hasMultiVideo == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(workflowVideoFirebase$$1.hasMultiVideo ? 1 : 0);
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.languageCode);
      if (workflowVideoFirebase$$1.steps == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(workflowVideoFirebase$$1.steps.size());
        Iterator<String> iterator$$5 = workflowVideoFirebase$$1.steps.iterator();
        while (iterator$$5.hasNext())
        {
          String string$$2 = iterator$$5.next();
          parcel$$1.writeString(string$$2);
        }
      }
      if (workflowVideoFirebase$$1.processed == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(workflowVideoFirebase$$1.processed ? 1 : 0);
      }
      if (workflowVideoFirebase$$1.videoDuration == null)
      {
        parcel$$1.writeInt(-1);
      }
      else
      {
        parcel$$1.writeInt(1);
        parcel$$1.writeInt(workflowVideoFirebase$$1.videoDuration.intValue());
      }
      parcel$$1.writeString(workflowVideoFirebase$$1.createdBy);
      parcel$$1.writeString(workflowVideoFirebase$$1.organization);
      parcel$$1.writeString(workflowVideoFirebase$$1.videoRef);
      parcel$$1.writeString(workflowVideoFirebase$$1.poster);
      parcel$$1.writeString(workflowVideoFirebase$$1.status);
    }
  }
  
  /**
   * Returns 0 to declare that no file descriptors are among the written contents.
   */
  public int describeContents()
  {
    return 0;
  }
  
  public WorkflowVideoFirebase getParcel()
  {
    return this.workflowVideoFirebase$$0;
  }
  
  /**
   * Consumes ints and strings in exactly the order write produced them. Adding, removing or moving
   * a field on one side without the other shifts every later value.
   */
  public static WorkflowVideoFirebase read(Parcel parcel$$3, IdentityCollection identityMap$$1)
  {
    int identity$$1 = parcel$$3.readInt();
    // The identity is already in the collection from earlier in this parcel.
    if (identityMap$$1.containsKey(identity$$1))
    {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      // The earlier instance is returned and nothing beyond the identity int is read for it,
      // matching write's short path.
      return (WorkflowVideoFirebase)identityMap$$1.get(identity$$1);
    }
    // The empty model is registered under a reserved key before any field is read, so the nested
    // UploadDevice and Author reads, which share this collection, already find it there.
    int reservation$$0 = identityMap$$1.reserve();
    WorkflowVideoFirebase workflowVideoFirebase$$3 = new WorkflowVideoFirebase();
    identityMap$$1.put(reservation$$0, workflowVideoFirebase$$3);
    // The first readInt is the presence flag and the second, read only when the flag is not
    // negative, is the value. Reading 1 then 0 yields false, while reading -1 yields null and
    // consumes one int.
    workflowVideoFirebase$$3.publicVal = parcel$$3.readInt() < 0 ? null : Boolean.valueOf(parcel$$3.readInt() == 1);
    workflowVideoFirebase$$3.publishedDate = ((com.google.firebase.Timestamp)parcel$$3.readParcelable(WorkflowVideoFirebase$$Parcelable.class.getClassLoader()));
    workflowVideoFirebase$$3.timestamp = ((com.google.firebase.Timestamp)parcel$$3.readParcelable(WorkflowVideoFirebase$$Parcelable.class.getClassLoader()));
    workflowVideoFirebase$$3.uploadDevice = UploadDevice$$Parcelable.read(parcel$$3, identityMap$$1);
    workflowVideoFirebase$$3.imageMap = parcel$$3.readString();
    workflowVideoFirebase$$3.autoStepStatus = parcel$$3.readString();
    // A negative count means the list was null; otherwise the count sizes the ArrayList. For count
    // 2, the next two strings become elements 0 and 1.
    int int$$0 = parcel$$3.readInt();
    ArrayList<String> list$$0;
    if (int$$0 < 0)
    {
      list$$0 = null;
    }
    else
    {
      list$$0 = new ArrayList<String>(int$$0);
      for (int int$$1 = 0; int$$1 < int$$0; int$$1++)
      {
        String string$$3;
        string$$3 = parcel$$3.readString();
        list$$0.add(string$$3);
      }
    }
    workflowVideoFirebase$$3.keywords = list$$0;
    workflowVideoFirebase$$3.stepsCreated = parcel$$3.readInt() < 0 ? null : Boolean.valueOf(parcel$$3.readInt() == 1);
    workflowVideoFirebase$$3.videoS3 = parcel$$3.readString();
    workflowVideoFirebase$$3.description = parcel$$3.readString();
    workflowVideoFirebase$$3.errorCode = parcel$$3.readInt() < 0 ? null : Integer.valueOf(parcel$$3.readInt());
    int int$$2 = parcel$$3.readInt();
    HashMap<String, String> map$$0;
    if (int$$2 < 0)
    {
      map$$0 = null;
    }
    else
    {
      // MapsUtil.initialHashMapCapacity sizes the map from the entry count. Each iteration reads a
      // key and then its value, the same order write used.
      map$$0 = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(int$$2));
      for (int int$$3 = 0; int$$3 < int$$2; int$$3++)
      {
        String string$$4;
        string$$4 = parcel$$3.readString();
        String string$$5;
        string$$5 = parcel$$3.readString();
        map$$0.put(string$$4, string$$5);
      }
    }
    workflowVideoFirebase$$3.videos = map$$0;
    workflowVideoFirebase$$3.video = parcel$$3.readString();
    workflowVideoFirebase$$3.title = parcel$$3.readString();
    // Only 1 is read as true; any other value becomes false.
    workflowVideoFirebase$$3.userHasLiked = parcel$$3.readInt() == 1;
    workflowVideoFirebase$$3.frameCaptureStatus = parcel$$3.readString();
    workflowVideoFirebase$$3.speechStatus = parcel$$3.readString();
    int int$$4 = parcel$$3.readInt();
    ArrayList<String> list$$1;
    if (int$$4 < 0)
    {
      list$$1 = null;
    }
    else
    {
      list$$1 = new ArrayList<String>(int$$4);
      for (int int$$5 = 0; int$$5 < int$$4; int$$5++)
      {
        String string$$6;
        string$$6 = parcel$$3.readString();
        list$$1.add(string$$6);
      }
    }
    workflowVideoFirebase$$3.translations = list$$1;
    workflowVideoFirebase$$3.videoGsURL = parcel$$3.readString();
    int int$$6 = parcel$$3.readInt();
    HashMap<String, String> map$$1;
    if (int$$6 < 0)
    {
      map$$1 = null;
    }
    else
    {
      map$$1 = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(int$$6));
      for (int int$$7 = 0; int$$7 < int$$6; int$$7++)
      {
        String string$$7;
        string$$7 = parcel$$3.readString();
        String string$$8;
        string$$8 = parcel$$3.readString();
        map$$1.put(string$$7, string$$8);
      }
    }
    workflowVideoFirebase$$3.originVideos = map$$1;
    workflowVideoFirebase$$3.convertStatus = parcel$$3.readString();
    workflowVideoFirebase$$3.id = parcel$$3.readString();
    workflowVideoFirebase$$3.audio = parcel$$3.readString();
    workflowVideoFirebase$$3.group = parcel$$3.readString();
    workflowVideoFirebase$$3.stepsStatus = parcel$$3.readString();
    workflowVideoFirebase$$3.redirect = parcel$$3.readString();
    workflowVideoFirebase$$3.transcriptReviewed = parcel$$3.readInt() < 0 ? null : Boolean.valueOf(parcel$$3.readInt() == 1);
    workflowVideoFirebase$$3.updatedBy = parcel$$3.readString();
    workflowVideoFirebase$$3.previous = parcel$$3.readString();
    workflowVideoFirebase$$3.author = Author$$Parcelable.read(parcel$$3, identityMap$$1);
    int int$$8 = parcel$$3.readInt();
    HashMap<String, String> map$$2;
    if (int$$8 < 0)
    {
      map$$2 = null;
    }
    else
    {
      map$$2 = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(int$$8));
      for (int int$$9 = 0; int$$9 < int$$8; int$$9++)
      {
        String string$$9;
        string$$9 = parcel$$3.readString();
        String string$$10;
        string$$10 = parcel$$3.readString();
        map$$2.put(string$$9, string$$10);
      }
    }
    workflowVideoFirebase$$3.transcriptions = map$$2;
    workflowVideoFirebase$$3.audioGsURL = parcel$$3.readString();
    workflowVideoFirebase$$3.published = parcel$$3.readInt() < 0 ? null : Boolean.valueOf(parcel$$3.readInt() == 1);
    workflowVideoFirebase$$3.videosToAliStatus = parcel$$3.readString();
    workflowVideoFirebase$$3.hasMultiVideo = parcel$$3.readInt() < 0 ? null : Boolean.valueOf(parcel$$3.readInt() == 1);
    workflowVideoFirebase$$3.languageCode = parcel$$3.readString();
    int int$$10 = parcel$$3.readInt();
    ArrayList<String> list$$2;
    if (int$$10 < 0)
    {
      list$$2 = null;
    }
    else
    {
      list$$2 = new ArrayList<String>(int$$10);
      for (int int$$11 = 0; int$$11 < int$$10; int$$11++)
      {
        String string$$12;
        string$$12 = parcel$$3.readString();
        list$$2.add(string$$12);
      }
    }
    workflowVideoFirebase$$3.steps = list$$2;
    workflowVideoFirebase$$3.processed = parcel$$3.readInt() < 0 ? null : Boolean.valueOf(parcel$$3.readInt() == 1);
    workflowVideoFirebase$$3.videoDuration = parcel$$3.readInt() < 0 ? null : Integer.valueOf(parcel$$3.readInt());
    workflowVideoFirebase$$3.createdBy = parcel$$3.readString();
    workflowVideoFirebase$$3.organization = parcel$$3.readString();
    workflowVideoFirebase$$3.videoRef = parcel$$3.readString();
    workflowVideoFirebase$$3.poster = parcel$$3.readString();
    workflowVideoFirebase$$3.status = parcel$$3.readString();
    // Once every field is filled, the instance is stored under the identity read at the start, so
    // later references to that identity in this parcel resolve to it.
    identityMap$$1.put(identity$$1, workflowVideoFirebase$$3);
    return workflowVideoFirebase$$3;
  }
}
