package de.dalvorio.mQuest.base.businesslogic;

/**
 * Manager of media resources handed out by the base factory (e.g. the audio resources).
 */
public interface IRessourceManager
{
}
