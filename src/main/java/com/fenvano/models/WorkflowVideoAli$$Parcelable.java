/*
 * Converts a WorkflowVideoAli to and from an Android Parcel, and wraps the model so it can be
 * passed wherever Android expects a Parcelable. write emits an identity key and then every field
 * in one fixed order. read consumes the stream in exactly that order, so a field added, removed or
 * moved in one method must be changed the same way in the other. One IdentityCollection is passed
 * through write, read and the nested UploadDevice and Author calls, so an instance met twice is
 * written as a bare key and restored as the same object.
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

public class WorkflowVideoAli$$Parcelable
        implements Parcelable, ParcelWrapper<WorkflowVideoAli>
{

    /**
     * The wrapped model, passed in by the constructor or built by CREATOR, and returned unchanged
     * by getParcel.
     */
    private WorkflowVideoAli workflowVideo;

    public WorkflowVideoAli$$Parcelable(WorkflowVideoAli laliWorkflowVideo)
    {
        workflowVideo = laliWorkflowVideo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Each top-level write starts a new IdentityCollection, so identity keys only dedupe
        // references within this one parcel.
        write(workflowVideo, parcel, flags, new IdentityCollection());
    }


    public static void write(WorkflowVideoAli laliWorkflowVideo, Parcel parcel, int flags, IdentityCollection identityMap)
    {

        // getKey returns -1 for an instance not yet written; any other value means this object
        // already appears earlier in the stream, and writing only its key avoids repeating it or
        // looping on a cycle.
        int hash = identityMap.getKey(laliWorkflowVideo);
        if (hash != -1)
        {
            parcel.writeInt(hash);
        } else
        {
            // put registers the instance and returns its new key, which read takes as its first
            // int; registering before the fields lets a nested reference back to this object
            // resolve to a key.
            parcel.writeInt(identityMap.put(laliWorkflowVideo));

            // A nullable Boolean is written as -1 for null, or as 1 followed by 1 or 0, so null,
            // false and true stay distinct: false becomes the ints 1, 0.
            if(laliWorkflowVideo.getPublicVal()== null){
                parcel.writeInt(-1);
            }else {
                parcel.writeInt(1);
                parcel.writeInt(laliWorkflowVideo.getPublicVal() ? 1 : 0);
            }

            // writeParcelable records the class and contents of each Timestamp, or a null marker,
            // which readParcelable later turns back into null.
            parcel.writeParcelable(laliWorkflowVideo.getPublishedDate(), flags);
            parcel.writeParcelable(laliWorkflowVideo.getTimestamp(), flags);

            // The same identityMap is handed on, so an UploadDevice shared with another part of
            // the graph is written in full only once.
            UploadDevice$$Parcelable.write(laliWorkflowVideo.uploadDevice, parcel, flags, identityMap);
            parcel.writeString(laliWorkflowVideo.imageMap);
            parcel.writeString(laliWorkflowVideo.autoStepStatus);
            // A list is written as its size followed by each element, with -1 for null; an empty
            // list writes only 0 and comes back as an empty list, not null.
            if (laliWorkflowVideo.keywords == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(laliWorkflowVideo.keywords.size());
                Iterator<String> iterator = laliWorkflowVideo.keywords.iterator();
                while (iterator.hasNext())
                {
                    parcel.writeString(iterator.next());
                }
            }
            if (laliWorkflowVideo.stepsCreated == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(laliWorkflowVideo.stepsCreated ? 1 : 0);
            }
            parcel.writeString(laliWorkflowVideo.videoS3);
            parcel.writeString(laliWorkflowVideo.description);
            // errorCode uses the same marker as the Booleans, -1 for null, or 1 followed by the
            // unboxed int.
            if (laliWorkflowVideo.errorCode == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(laliWorkflowVideo.errorCode);
            }
            // A map is written as its entry count, then key and value strings in turn, with -1 for
            // a null map; for example {"hd": "a"} becomes the int 1 followed by the strings "hd"
            // and "a".
            if (laliWorkflowVideo.videos == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(laliWorkflowVideo.videos.size());
                Iterator<Map.Entry<String, String>> iterator = laliWorkflowVideo.videos.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, String> map = iterator.next();
                    String key = map.getKey();
                    // Null keys and values are passed straight to writeString, which accepts null,
                    // so they survive the round trip.
                    if (key == null)
                    {
                        parcel.writeString(null);
                    } else
                    {
                        parcel.writeString(map.getKey());
                    }
                    String value = (String)map.getValue();
                    if (value == null)
                    {
                        parcel.writeString(null);
                    } else
                    {
                        parcel.writeString((String)map.getValue());
                    }
                }
            }
            parcel.writeString(laliWorkflowVideo.video);
            parcel.writeString(laliWorkflowVideo.title);
            // userHasLiked has no null marker, unlike the Boolean fields, and is written as a
            // single 1 or 0.
            parcel.writeInt(laliWorkflowVideo.userHasLiked ? 1 : 0);
            parcel.writeString(laliWorkflowVideo.frameCaptureStatus);
            parcel.writeString(laliWorkflowVideo.speechStatus);
            if (laliWorkflowVideo.translations == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(laliWorkflowVideo.translations.size());
                Iterator<String> iterator = laliWorkflowVideo.translations.iterator();
                while (iterator.hasNext())
                {
                    parcel.writeString(iterator.next());
                }
            }
            parcel.writeString(laliWorkflowVideo.videoGsURL);
            if (laliWorkflowVideo.originVideos == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(laliWorkflowVideo.originVideos.size());
                Iterator<Map.Entry<String, String>> iterator = laliWorkflowVideo.originVideos.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, String> map = iterator.next();
                    String key = map.getKey();
                    if (key == null)
                    {
                        parcel.writeString(null);
                    } else
                    {
                        parcel.writeString(map.getKey());
                    }
                    String value = (String)map.getValue();
                    if (value == null)
                    {
                        parcel.writeString(null);
                    } else
                    {
                        parcel.writeString((String)map.getValue());
                    }
                }
            }
            parcel.writeString(laliWorkflowVideo.convertStatus);
            parcel.writeString(laliWorkflowVideo.id);
            parcel.writeString(laliWorkflowVideo.audio);
            parcel.writeString(laliWorkflowVideo.group);
            parcel.writeString(laliWorkflowVideo.stepsStatus);
            parcel.writeString(laliWorkflowVideo.redirect);
            if (laliWorkflowVideo.transcriptReviewed == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(laliWorkflowVideo.transcriptReviewed ? 1 : 0);
            }
            parcel.writeString(laliWorkflowVideo.updatedBy);
            parcel.writeString(laliWorkflowVideo.previous);
            // Author shares the identityMap for the same reason as UploadDevice, and must sit at
            // this exact place in the order.
            Author$$Parcelable.write(laliWorkflowVideo.author, parcel, flags, identityMap);
            if (laliWorkflowVideo.transcriptions == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(laliWorkflowVideo.transcriptions.size());
                Iterator<Map.Entry<String, String>> iterator = laliWorkflowVideo.transcriptions.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, String> map = iterator.next();
                    String key = map.getKey();
                    if (key == null)
                    {
                        parcel.writeString(null);
                    } else
                    {
                        parcel.writeString(map.getKey());
                    }
                    String value = (String)map.getValue();
                    if (value == null)
                    {
                        parcel.writeString(null);
                    } else
                    {
                        parcel.writeString((String)map.getValue());
                    }
                }
            }
            parcel.writeString(laliWorkflowVideo.audioGsURL);
            if (laliWorkflowVideo.published == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(laliWorkflowVideo.published ? 1 : 0);
            }
            parcel.writeString(laliWorkflowVideo.videosToAliStatus);
            if (laliWorkflowVideo.hasMultiVideo == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(laliWorkflowVideo.hasMultiVideo ? 1 : 0);
            }
            parcel.writeString(laliWorkflowVideo.languageCode);
            if (laliWorkflowVideo.steps == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(laliWorkflowVideo.steps.size());
                Iterator<String> iterator = laliWorkflowVideo.steps.iterator();
                while (iterator.hasNext())
                {
                    parcel.writeString(iterator.next());
                }
            }
            if (laliWorkflowVideo.processed == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(laliWorkflowVideo.processed ? 1 : 0);
            }
            // videoDuration is the last nullable value; the five strings after it end the record.
            if (laliWorkflowVideo.videoDuration == null)
            {
                parcel.writeInt(-1);
            } else
            {
                parcel.writeInt(1);
                parcel.writeInt(laliWorkflowVideo.videoDuration);
            }
            parcel.writeString(laliWorkflowVideo.createdBy);
            parcel.writeString(laliWorkflowVideo.organization);
            parcel.writeString(laliWorkflowVideo.videoRef);
            parcel.writeString(laliWorkflowVideo.poster);
            parcel.writeString(laliWorkflowVideo.status);

        }
    }

    /**
     * Returns the model held by this wrapper, whether it was wrapped for writing or rebuilt by
     * CREATOR.
     */
    @Override
    public WorkflowVideoAli getParcel()
    {
        return workflowVideo;
    }

    /**
     * Android finds this static CREATOR to rebuild the wrapper; each createFromParcel call starts
     * a new IdentityCollection, matching the one writeToParcel starts.
     */
    public static final Creator<WorkflowVideoAli$$Parcelable> CREATOR = new Creator<WorkflowVideoAli$$Parcelable>()
    {
        @Override
        public WorkflowVideoAli$$Parcelable createFromParcel(Parcel parcel)
        {
            return new WorkflowVideoAli$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public WorkflowVideoAli$$Parcelable[] newArray(int size)
        {
            return new WorkflowVideoAli$$Parcelable[size];
        }
    };

    /**
     * 0 states that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Rebuilds one WorkflowVideoAli, or returns the instance already read for the same key,
     * consuming ints and strings in the exact order write produced them.
     */
    public static WorkflowVideoAli read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // A key already in the map means write emitted only a back-reference, with no field data
        // after it, so no more is read.
        if (identityMap.containsKey(identity))
        {
            // A reserved key belongs to an object that is still being built; returning it is not
            // possible, so the read stops with an exception.
            if (identityMap.isReserved(identity))
            {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else
            {
                return (WorkflowVideoAli)identityMap.get(identity);
            }
        }
        // The empty instance is stored under a reserved slot before any fields are read, so nested
        // reads can find it while its fields are still being filled.
        int reservation = identityMap.reserve();
        WorkflowVideoAli laliworkflowvideo = new WorkflowVideoAli();
        identityMap.put(reservation, laliworkflowvideo);

        // The second readInt runs only when the marker is not negative, mirroring write: ints -1
        // give null, and ints 1, 1 give true.
        laliworkflowvideo.setPublicVal(parcel.readInt() < 0 ? null : Boolean.valueOf(parcel.readInt() == 1));

        // This class's loader resolves the Timestamp class recorded by writeParcelable.
        laliworkflowvideo.setPublishedDate((Timestamp) parcel.readParcelable(WorkflowVideoAli$$Parcelable.class.getClassLoader()));
        laliworkflowvideo.setTimestamp((Timestamp) parcel.readParcelable(WorkflowVideoAli$$Parcelable.class.getClassLoader()));

        laliworkflowvideo.uploadDevice = UploadDevice$$Parcelable.read(parcel, identityMap);
        laliworkflowvideo.imageMap = parcel.readString();
        laliworkflowvideo.autoStepStatus = parcel.readString();
        // A negative size means the list was null; a size of 0 gives an empty list.
        int size = parcel.readInt();
        ArrayList<String> keywords;
        if (size < 0)
        {
            keywords = null;
        } else
        {
            keywords = new ArrayList<>(size);
            for (int index = 0; index < size; index++)
            {
                keywords.add(parcel.readString());
            }
        }
        laliworkflowvideo.keywords = keywords;
        if (parcel.readInt() < 0)
        {
            laliworkflowvideo.stepsCreated = null;
        } else
        {
            laliworkflowvideo.stepsCreated = Boolean.valueOf(parcel.readInt() == 1);
        }
        laliworkflowvideo.videoS3 = parcel.readString();
        laliworkflowvideo.description = parcel.readString();
        if (parcel.readInt() < 0)
        {
            laliworkflowvideo.errorCode = null;
        } else
        {
            laliworkflowvideo.errorCode = Integer.valueOf(parcel.readInt());
        }
        size = parcel.readInt();
        HashMap<String, String> videos;
        if (size < 0)
        {
            videos = null;
        } else
        {
            // The map is sized from the entry count through MapsUtil, so reading the entries need
            // not resize it.
            videos = new HashMap<>(MapsUtil.initialHashMapCapacity(size));
            for (int index = 0; index < size; index++)
            {
                // Java evaluates the arguments left to right, so the first readString is the key
                // and the second the value, the order write used.
                videos.put(parcel.readString(), parcel.readString());
            }
        }
        laliworkflowvideo.videos = videos;
        laliworkflowvideo.video = parcel.readString();
        laliworkflowvideo.title = parcel.readString();
        // Only the value 1 reads as true; any other int gives false.
        laliworkflowvideo.userHasLiked = parcel.readInt() == 1;
        laliworkflowvideo.frameCaptureStatus = parcel.readString();
        laliworkflowvideo.speechStatus = parcel.readString();
        size = parcel.readInt();
        ArrayList<String> translations;
        if (size < 0)
        {
            translations = null;
        } else
        {
            translations = new ArrayList<>(size);
            for (int index = 0; index < size; index++)
            {
                translations.add(parcel.readString());
            }
        }
        laliworkflowvideo.translations = translations;
        laliworkflowvideo.videoGsURL = parcel.readString();
        size = parcel.readInt();
        HashMap<String, String> originVideos;
        if (size < 0)
        {
            originVideos = null;
        } else
        {
            originVideos = new HashMap<>(MapsUtil.initialHashMapCapacity(size));
            for (int index = 0; index < size; index++)
            {
                originVideos.put(parcel.readString(), parcel.readString());
            }
        }
        laliworkflowvideo.originVideos = originVideos;
        laliworkflowvideo.convertStatus = parcel.readString();
        laliworkflowvideo.id = parcel.readString();
        laliworkflowvideo.audio = parcel.readString();
        laliworkflowvideo.group = parcel.readString();
        laliworkflowvideo.stepsStatus = parcel.readString();
        laliworkflowvideo.redirect = parcel.readString();
        if (parcel.readInt() < 0)
        {
            laliworkflowvideo.transcriptReviewed = null;
        } else
        {
            laliworkflowvideo.transcriptReviewed = Boolean.valueOf(parcel.readInt() == 1);
        }
        laliworkflowvideo.updatedBy = parcel.readString();
        laliworkflowvideo.previous = parcel.readString();
        laliworkflowvideo.author = Author$$Parcelable.read(parcel, identityMap);
        size = parcel.readInt();
        HashMap<String, String> transcriptions;
        if (size < 0)
        {
            transcriptions = null;
        } else
        {
            transcriptions = new HashMap<>(MapsUtil.initialHashMapCapacity(size));
            for (int index = 0; index < size; index++)
            {
                transcriptions.put(parcel.readString(), parcel.readString());
            }
        }
        laliworkflowvideo.transcriptions = transcriptions;
        laliworkflowvideo.audioGsURL = parcel.readString();
        if (parcel.readInt() < 0)
        {
            laliworkflowvideo.published = null;
        } else
        {
            laliworkflowvideo.published = Boolean.valueOf(parcel.readInt() == 1);
        }
        laliworkflowvideo.videosToAliStatus = parcel.readString();
        if (parcel.readInt() < 0)
        {
            laliworkflowvideo.hasMultiVideo = null;
        } else
        {
            laliworkflowvideo.hasMultiVideo = Boolean.valueOf(parcel.readInt() == 1);
        }
        laliworkflowvideo.languageCode = parcel.readString();
        size = parcel.readInt();
        ArrayList<String> steps;
        if (size < 0)
        {
            steps = null;
        } else
        {
            steps = new ArrayList<>(size);
            for (int index = 0; index < size; index++)
            {
                steps.add(parcel.readString());
            }
        }
        laliworkflowvideo.steps = steps;
        if (parcel.readInt() < 0)
        {
            laliworkflowvideo.processed = null;
        } else
        {
            laliworkflowvideo.processed = Boolean.valueOf(parcel.readInt() == 1);
        }
        if (parcel.readInt() < 0)
        {
            laliworkflowvideo.videoDuration = null;
        } else
        {
            laliworkflowvideo.videoDuration = Integer.valueOf(parcel.readInt());
        }
        laliworkflowvideo.createdBy = parcel.readString();
        laliworkflowvideo.organization = parcel.readString();
        laliworkflowvideo.videoRef = parcel.readString();
        laliworkflowvideo.poster = parcel.readString();
        laliworkflowvideo.status = parcel.readString();
        // The finished object is also stored under the key read from the stream, so later
        // back-references to that key return this instance.
        identityMap.put(identity, laliworkflowvideo);
        return laliworkflowvideo;
    }
}
