package de.dalvorio.mQuestSurvey._mq.sync.response;

import de.dalvorio.mQuestSurvey.sync.to.ServerMetaDataTO;

/**
 * The answer of <code>getServerMetadata</code> as the sync task reads it: the same answer as {@link ServerMetaDataTO}.
 */
public class MetaData extends ServerMetaDataTO {
}
