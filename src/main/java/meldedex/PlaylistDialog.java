package meldedex;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the audio clips that announce every round and group of the contest, with each round's
 * task and working time, and saves them as an .m3u playlist. Only the clip names belong to the
 * program; the mp3 clips themselves lie beside the saved playlist.
 */
@SuppressWarnings("serial")
public class PlaylistDialog extends JDialog implements MeldeDexConstants {

	private final MeldeDex editor;
	private final DefaultListModel<String> listModel = new DefaultListModel<>();
	private final F3kFileFilter m3uFilter = new F3kFileFilter("m3u", "Playlist files (.m3u)");

	/**
	 * Builds the playlist and shows the dialog. The dialog is not modal, so the contest can be
	 * changed while it is open.
	 */
	public PlaylistDialog(MeldeDex editor) {
		super(editor, "Audio playlist", false);
		this.editor = editor;

		JPanel buttons = new JPanel();
		buttons.add(new JButton(new AbstractAction("Save") {
			public void actionPerformed(ActionEvent e) {
				savePlaylist();
			}
		}));
		buttons.add(new JButton(new AbstractAction("Close") {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		}));
		add(new JScrollPane(new JList<>(listModel)), BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		setSize(500, 600);
		setLocationRelativeTo(editor);

		generatePlaylist();
		setVisible(true);
	}

	/**
	 * Rebuilds the list from the current contest: for each round and each of its groups, the
	 * round clip, the group clip and the clips of the round's task. Rounds past the round clips
	 * and groups past the group clips are not announced.
	 */
	public void generatePlaylist() {
		Competition competition = editor.getCompetition();
		String[] groupClips = competition.useLetterGroupNames() ? HEAT_LETTER_LIST : HEAT_NUMBER_LIST;
		listModel.clear();
		for (int roundIndex = 0; roundIndex < competition.getNumberOfRounds(); roundIndex++) {
			for (int group = 1; group <= competition.getGroupCount(roundIndex); group++) {
				if (roundIndex < ROUND_LIST.length) {
					listModel.addElement(ROUND_LIST[roundIndex]);
				}
				if (group <= groupClips.length) {
					listModel.addElement(groupClips[group - 1]);
				}
				for (String clip : competition.getRoundTask(roundIndex).getPlaylist()) {
					listModel.addElement(clip);
				}
			}
		}
	}

	/**
	 * Writes the clip names to an .m3u file, one name a line.
	 */
	public void savePlaylist(File file) throws IOException {
		try (PrintWriter writer = new PrintWriter(file)) {
			for (int i = 0; i < listModel.getSize(); i++) {
				writer.println(listModel.get(i));
			}
		}
	}

	private void savePlaylist() {
		JFileChooser fileChooser = new JFileChooser(new File("."));
		fileChooser.setDialogTitle("Select file name for saving the playlist");
		fileChooser.setFileFilter(m3uFilter);
		fileChooser.setCurrentDirectory(editor.getCurrentDir());
		if (fileChooser.showDialog(this, "Save") != JFileChooser.APPROVE_OPTION) {
			return;
		}
		editor.setCurrentDir(fileChooser.getCurrentDirectory());
		File file = fileChooser.getSelectedFile();
		if (!F3kFileFilter.getExtension(file).equalsIgnoreCase("m3u")) {
			file = new File(file.getAbsolutePath() + ".m3u");
		}
		if (file.exists()) {
			int reply = JOptionPane.showConfirmDialog(this, "File \"" + file.getName() + "\" exists.\nDo you want to overwrite it?",
					"File exists", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) {
				return;
			}
		}
		try {
			savePlaylist(file);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this,
					String.format("Failed when writing data to file \"%s\": %n%n%s", file.getName(), e.getLocalizedMessage()),
					"File write error", JOptionPane.ERROR_MESSAGE);
		}
	}
}
